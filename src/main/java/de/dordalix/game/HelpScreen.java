/*
 * Builds a help screen made of a full-screen background, a scroll panel of control entries, and a
 * slot in the bottom-left corner. attach puts all three on Assets.canvas. layout resizes the
 * background to the screen and pins the slot to the bottom edge. Each panel entry fires a code-29
 * event whose data is an Event array: a code-31 event carrying a Byte, then a code-35 event.
 */
package de.dordalix.game;

/**
 * Screen listing the control options.
 */
public final class HelpScreen extends Widget {

    private ValueField background;
    private ScrollPanel panel;
    private Slot slot;

    /**
     * Everything is built here once, but the background size and the slot position are only
     * correct after layout runs.
     */
    public HelpScreen() {
        // Construct our background
        background = new ValueField( Assets.loadSprite( Assets.backgroundImage ), 0, 0, Assets.screenWidth, Assets.screenHeight );
        Sprite icons = Assets.loadSprite(Assets.ICONS);
        Sprite buttons = Assets.loadSprite( Assets.BUTTONS );

        // Construct the panel
        panel = new ScrollPanel();
        panel.setTitle( Strings.get( 11 ) );
        // These five entries match the ones in MainMenu's controls panel. The only difference is
        // the second event of each pair, which here has code 35 instead of 32.
        panel.addItem( new LabeledWidget( icons, 0, buttons, Strings.get( 12 ), new Event( ( short ) 29, new Event[] { new Event( ( short ) 31, new Byte( (byte) 0 ) ), new Event( ( short ) 35 )} ), 20 ) );
        panel.addItem( new LabeledWidget( icons, 0, buttons, Strings.get( 14 ), new Event( ( short ) 29, new Event[] { new Event( ( short ) 31, new Byte( (byte) 2 ) ), new Event( ( short ) 35 )} ), 20 ) );
        panel.addItem( new LabeledWidget( icons, 0, buttons, Strings.get( 16 ), new Event( ( short ) 29, new Event[] { new Event( ( short ) 31, new Byte( (byte) 4 ) ), new Event( ( short ) 35 )} ), 20 ) );
        panel.addItem( new LabeledWidget( icons, 0, buttons, Strings.get( 17 ), new Event( ( short ) 29, new Event[] { new Event( ( short ) 31, new Byte( (byte) 5 ) ), new Event( ( short ) 35 )} ), 20 ) );
        panel.addItem( new LabeledWidget( icons, 0, buttons, Strings.get( 18 ), new Event( ( short ) 29, new Event[] { new Event( ( short ) 31, new Byte( (byte) 6 ) ), new Event( ( short ) 35 )} ), 20 ) );

        // Construct the slot
        slot = new Slot( Assets.loadSprite( Assets.buttonImage ), 0 );
        // Pressing the slot posts a plain code-2 event with no data.
        slot.setPressAction( new Event( ( short ) 2 ) );
    }

    @Override
    final void attach() {
        Assets.canvas.add( background );
        Assets.canvas.add( panel );
        Assets.canvas.add( slot );
    }

    /**
     * Re-reads the screen size on every call. The slot's top is screenHeight minus its height; for
     * example, 320 - 30 places it at y=290.
     */
    @Override
    final void layout() {
        // Make our background fill the needed space
        background.setWidth( Assets.screenWidth );
        background.setHeight( Assets.screenHeight );
        slot.setPosition( 0, Assets.screenHeight - slot.getHeight() );
    }

    /**
     * Only nulls the three fields.
     */
    @Override
    final void clearReferences() {
        background = null;
        panel = null;
        slot = null;
    }
}
