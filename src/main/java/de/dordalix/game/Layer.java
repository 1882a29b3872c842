/*
 * Draws an outlined box as a full rectangle in the border colour with the fill colour drawn over
 * it, one pixel in from each edge. Both colours start as the same value, so the border only shows
 * after setColors.
 */
package de.dordalix.game;

/**
 * A filled rectangle with a one-pixel border.
 */
class Layer extends Widget {

    private int border;
    int fill;

    /**
     * Takes its position and size from the arguments, unlike widgets that size themselves to their
     * content.
     */
    Layer(int x, int y, int width, int height, int rgb) {
        left = x;
        top = y;
        this.width = width;
        this.height = height;
        border = rgb;
        fill = rgb;
    }

    final void setColors(int border, int fill) {
        this.border = border;
        this.fill = fill;
        requestRepaint();
    }

    @Override
    final void setWidth(int width) {
        // A repaint is requested both before and after the size change, so it covers the old size
        // as well as the new one.
        requestRepaint();
        this.width = width;
        requestRepaint();
    }

    @Override
    final void setHeight(int height) {
        requestRepaint();
        this.height = height;
        requestRepaint();
    }

    @Override
    void paint(Graphics g) {
        g.setColor(border);
        g.fillRect(left, top, width, height);
        g.setColor(fill);
        g.fillRect(left + 1, top + 1, width - 2, height - 2);
    }
}
