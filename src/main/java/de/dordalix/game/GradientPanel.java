/*
 * Fills its rectangle one pixel row at a time, blending the fill colour into the second colour
 * from top to bottom. The border colour set by the parent class is not drawn.
 */
package de.dordalix.game;

/**
 * A rectangle shaded from one colour at the top to another at the bottom.
 */
final class GradientPanel extends Layer {

    private final int to;

    GradientPanel(int x, int y, int width, int height, int from, int to, byte direction) {
        super(x, y, width, height, from);
        this.to = to;
    }

    @Override
    void paint(Graphics g) {
        for (int row = 0; row < height; row++) {
            int color = 0;
            // Blue, green and red are blended separately, for shifts 0, 8 and 16. For example,
            // from 0x000000 to 0xFF0000 over 3 rows, row 1 gets red 255 * 1 / 2 = 127. Math.max
            // keeps a one-row panel from dividing by zero; that row shows the top colour.
            for (int shift = 0; shift < 24; shift += 8) {
                int a = (fill >> shift) & 0xFF;
                int b = (to >> shift) & 0xFF;
                color |= (a + (b - a) * row / Math.max(height - 1, 1)) << shift;
            }
            g.setColor(color);
            g.fillRect(left, top + row, width, 1);
        }
    }
}
