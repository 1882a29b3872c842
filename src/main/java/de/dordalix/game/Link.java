package de.dordalix.game;

/**
 * A wall's gate: the gate point between the wall cell and the cell it opens onto.
 */
final class Link {

    short x, y;
    short targetX, targetY;
    short screenX, screenY;
    boolean blocked;
    boolean bridged;

    Link(int x, int y, int targetX, int targetY) {
        this.x = (short) x;
        this.y = (short) y;
        this.targetX = (short) targetX;
        this.targetY = (short) targetY;
    }

    /** True when the gate joins cells (ax, ay) and (bx, by), in either order. */
    boolean intersects(int ax, int ay, int bx, int by) {
        return (ax == x && ay == y && bx == targetX && by == targetY)
                || (bx == x && by == y && ax == targetX && ay == targetY);
    }
}
