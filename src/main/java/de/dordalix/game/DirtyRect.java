package de.dordalix.game;

/**
 * A rectangle that grows to cover the areas added to it; empty while width or height is 0.
 */
final class DirtyRect {

    int x, y, width, height;

    /** Grows to cover the given area as well; an empty rectangle takes it as it is. */
    void add(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) return;
        if (this.width <= 0 || this.height <= 0) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return;
        }
        int right = Math.max(this.x + this.width, x + width);
        int bottom = Math.max(this.y + this.height, y + height);
        this.x = Math.min(this.x, x);
        this.y = Math.min(this.y, y);
        this.width = right - this.x;
        this.height = bottom - this.y;
    }

    boolean intersects(int x, int y, int width, int height) {
        return overlaps(this.x, this.y, this.width, this.height, x, y, width, height);
    }

    static boolean overlaps(int ax, int ay, int aWidth, int aHeight, int bx, int by, int bWidth, int bHeight) {
        return ax < bx + bWidth && bx < ax + aWidth && ay < by + bHeight && by < ay + aHeight;
    }
}
