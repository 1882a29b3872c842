package de.dordalix.game;

import android.graphics.Point;
import java.util.Vector;

/**
 * A route over grid cells: next is the step to take, target the last cell. Pooled.
 */
final class Path {

    private static final Vector pool = new Vector();

    private final Vector steps = new Vector();
    private int index;
    Point next;
    Point target;

    static Path obtain() {
        if (pool.isEmpty()) return new Path();
        Path path = (Path) pool.lastElement();
        pool.removeElementAt(pool.size() - 1);
        return path;
    }

    static void recycle(Path path) {
        path.reset();
        pool.addElement(path);
    }

    void add(int x, int y) {
        steps.addElement(new Point(x, y));
        target = (Point) steps.lastElement();
        if (next == null) next = target;
    }

    /** Moves next on by one step; null past the target. */
    void advance() {
        index++;
        next = index < steps.size() ? (Point) steps.elementAt(index) : null;
    }

    void reset() {
        steps.removeAllElements();
        index = 0;
        next = null;
        target = null;
    }
}
