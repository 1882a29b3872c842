package de.dordalix.game;

import java.util.Vector;

/**
 * Food that a keeper puts down for a creature. Pooled.
 */
final class Waypoint extends Entity {

    private static final Vector pool = new Vector();

    byte kind;

    static Waypoint obtain() {
        if (pool.isEmpty()) return new Waypoint();
        Waypoint waypoint = (Waypoint) pool.lastElement();
        pool.removeElementAt(pool.size() - 1);
        return waypoint;
    }

    void setKind(int kind) {
        this.kind = (byte) kind;
    }

    /** Lies on cell (x, y) among its children. */
    @Override
    void setPosition(int x, int y) {
        gridX = (byte) x;
        gridY = (byte) y;
        Game.grid[x][y].addChild(this);
        Game.invalidateCell(x, y);
    }

    @Override
    void update(Canvas canvas) {
        Game.drawFlat(canvas, Assets.foodSprite, gridX, gridY);
    }

    /** Eaten or given up: off its cell and back into the pool, once. */
    @Override
    void occupy() {
        if (gridX < 0) return;
        Game.grid[gridX][gridY].removeChild(this);
        Game.invalidateCell(gridX, gridY);
        gridX = gridY = -1;
        pool.addElement(this);
    }
}
