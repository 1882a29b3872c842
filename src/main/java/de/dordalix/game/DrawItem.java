package de.dordalix.game;

import java.util.Vector;

/**
 * One sprite frame queued in a strip of the map's draw list; sorted by sortY, then baseY.
 */
final class DrawItem {

    Sprite sprite;
    int x, y, sortY, frame, transform, baseY;

    /** Reuses the items of earlier frames. */
    static final class Pool {

        private final Vector free = new Vector();

        DrawItem obtain() {
            if (free.isEmpty()) return new DrawItem();
            DrawItem item = (DrawItem) free.lastElement();
            free.removeElementAt(free.size() - 1);
            return item;
        }

        void free(DrawItem item) {
            item.sprite = null;
            free.addElement(item);
        }

        DrawItem obtain(Sprite sprite, int x, int y, int sortY, int frame, int transform) {
            DrawItem item = obtain();
            item.sprite = sprite;
            item.x = x;
            item.y = y;
            item.sortY = sortY;
            item.frame = frame;
            item.transform = transform;
            item.baseY = y;
            return item;
        }
    }
}
