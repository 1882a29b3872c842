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
}
