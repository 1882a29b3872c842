/*
 * Subclasses Android's ViewGroup.LayoutParams without adding anything, passing each of its three
 * constructor forms straight to the matching superclass constructor.
 */
package de.dordalix.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ViewLayoutParams extends ViewGroup.LayoutParams {
  
  public ViewLayoutParams(int width, int height) {
    super(width, height);
  }

  public ViewLayoutParams(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public ViewLayoutParams(ViewGroup.LayoutParams source) {
    super(source);
  }
}
