package de.dordalix.game;

/**
 * A point on the grid in float cells.
 */
final class Vec2 {

    float x, y;

    Vec2() {
    }

    Vec2(float x, float y) {
        set(x, y);
    }

    void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
