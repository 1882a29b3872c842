package de.dordalix.game;

import android.view.ContextMenu;
import android.view.View;

/**
 * Context menu info that ignores its constructor arguments.
 */
public final class ContextInfo
implements ContextMenu.ContextMenuInfo
{

    /**
     * The arguments are not stored; instances carry no data.
     */
    public ContextInfo( View view, int position, long id )
    {
    }
}
