/*
 * A ground cell of the game grid. It picks one of the grass sprites at random and holds the
 * entities standing on it in a child list. The list is borrowed from the Entity pool on the first
 * addChild and given back when the last child leaves, so a null list means the cell is empty.
 * Rendering draws the grass only when the tile is in view, then updates every child.
 */
package de.dordalix.game;

import java.util.Vector;

public final class Stack extends Entity {

    static boolean active;

    private Vector children;
    Sprite sprite;

    public Stack(int gridX, int gridY) {
        super(gridX, gridY);
        // A roll of 3 is drawn once more
        int index = Assets.random(4);
        if (index == 3) {
            index = Assets.random(4);
        }
        sprite = Assets.loadSprite(Assets.grassSprite + index);
    }

    @Override
    final void renderChildren(Graphics graphics, int x, int y, Canvas canvas) {
        if (Game.viewport.intersects(x, y, Game.tileWidth, Game.tileHeight)) {
            sprite.setPosition(x, y);
            sprite.draw(graphics);
        }
        if (children != null) {
            // Children are updated from the last added to the first.
            for (int i = children.size() - 1; i >= 0; i--) {
                ((Entity) children.elementAt(i)).update(canvas);
            }
        }
    }

    @Override
    final boolean accepts(Entity entity) {
        return (entity instanceof Pedestrian) && (((Pedestrian) entity).kind == 6);
    }

    @Override
    final boolean isDone() {
        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) {
                if (!((Entity) children.elementAt(i)).isDone()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    final boolean isActive() {
        // With the flag off, the answer is false straight away. With it on, any child reporting
        // inactive makes the answer false.
        if (active && children != null) {
            for (int i = children.size() - 1; i >= 0; i--) {
                if (((Entity) children.elementAt(i)).isActive() != active) {
                    return !active;
                }
            }
        }
        return active;
    }

    @Override
    final void addChild(Entity entity) {
        if (children == null) {
            children = obtainVector();
        }
        // The list is created lazily, so a stack with no children holds no vector.
        children.addElement(entity);
    }

    @Override
    final void removeChild(Entity entity) {
        if (children != null) {
            children.removeElement(entity);
            if (children.isEmpty()) {
                recycle(children);
                children = null;
            }
        }
    }

    @Override
    final boolean isEmpty() {
        return children == null;
    }

    @Override
    final Entity getTop() {
        if (children != null && !children.isEmpty()) {
            int index = children.size() - 1;
            if (index >= 0) {
                return (Entity) children.elementAt(index);
            }
        }
        return this;
    }

    @Override
    final void clearChildren() {
        if (children != null) {
            // The field is nulled before the children are told to occupy, so any removeChild that
            // reaches this stack meanwhile finds no list and leaves temp alone.
            Vector temp = children;
            children = null;
            for (int i = temp.size() - 1; i >= 0; i--) {
                ((Entity) temp.elementAt(i)).occupy();
            }
            temp.removeAllElements();
            recycle(temp);
        }
    }

}
