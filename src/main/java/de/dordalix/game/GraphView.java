/*
 * Draws a line graph of an int array, scaled to the widget's box. paint clears the box to black,
 * finds the value range and joins neighbouring points with white lines, then restores the caller's
 * clip. setWidth and setHeight request a repaint before and after the change, so both the old and
 * the new area are redrawn.
 */
package de.dordalix.game;

public final class GraphView extends Widget {

  private int[] values;
	
    public GraphView(int aWidth, int aHeight, int[] theValues) {
      width = aWidth;
      height = aHeight;
      values = theValues;
    }

    @Override
    final void setWidth(int aWidth) {
      requestRepaint();
      width = aWidth;
      requestRepaint();
    }  
  
    @Override
    public final void paint(Graphics g) {
      if (width == 0 || height == 0) 
        return;
        
      // Store old clipping area.
      int oldClipX = g.clip.left;
      int oldClipY = g.clip.top;
      int oldClipW = g.getClipWidth();
      int oldClipH = g.getClipHeight();

      // Clip to the widget and clear its background.
      g.clipRect(left, top, width, height);
      g.setColor(0x000000);
      g.fillRect(left, top, width, height);

      // Both bounds start at 0, so the scale always takes in zero: values {5, 10} span 0..10, not
      // 5..10.
      int valueMin = 0;
      int valueMax = 0;
      for (int i = 0; i < values.length; i++) {
        if (values[i] < valueMin) {
          valueMin = values[i];
        }
        if (values[i] > valueMax) {
          valueMax = values[i];
        }
      }

      float valueDelta = valueMax - valueMin;

      // A zero range, which includes an empty array, draws only the background, and values[0] is
      // never read.
      if (valueDelta != 0) {
        int p = top + height;
        // Points sit width / count apart from the left edge: 4 values in 100 pixels fall at
        // offsets 0, 25, 50 and 75.
        float dx = (float) width / values.length;
        float previousX = left;
        float previousY = p - (((values[0] - valueMin) / valueDelta) * height);
        g.setColor(0xffffff);
        
        float x = previousX + dx;
        for (int i = 1; i < values.length; i++) {
          float y = p - (((values[i] - valueMin) / valueDelta) * height);
          g.drawLine((int) previousX, (int) previousY, (int) x, (int) y);
          previousX = x;
          previousY = y;
          x += dx;
        }
      }

      // Restore old clipping area.
      g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }
    
    @Override
    final void setHeight(int aHeight) {
      requestRepaint();
      height = aHeight;
      requestRepaint();
    }
}
