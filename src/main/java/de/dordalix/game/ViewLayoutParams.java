package de.dordalix.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Each constructor only forwards to the matching ViewGroup.LayoutParams constructor.
 */
public final class ViewLayoutParams extends ViewGroup.LayoutParams {
  
  public ViewLayoutParams(int i, int j) {
    super(i, j);
  }

  public ViewLayoutParams(Context context, AttributeSet attrset) {
    super(context, attrset);
  }
  
  public ViewLayoutParams(ViewGroup.LayoutParams layoutparams) {
    super(layoutparams);
  }
}
