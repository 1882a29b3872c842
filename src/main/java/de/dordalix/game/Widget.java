/*
 * Serves as the base for on-screen elements. Each widget holds a box (left, top, width, height),
 * enabled and focusable flags, main, press and release events, and a parent link. Most hooks are
 * empty for subclasses to override, and the default input hooks post events through Assets.post.
 * Moving an enabled widget requests a repaint of its old and new areas. For a widget with a
 * parent, the repaint first passes a shared rectangle through the box of each widget up the parent
 * chain and then marks the result dirty on the canvas.
 */
package de.dordalix.game;

public class Widget
{
    int left;
    int top;
    int width;
    int height;

    private Event pressAction;
    private Event releaseAction;

    boolean focusable;
    Event action;
    boolean enabled = true;
    Widget parent;
    
    /**
     * One static object used by all widgets as scratch space for requestRepaint.
     */
    static DirtyRect dirtyRect = new DirtyRect();

    void reset() {}
    
    void detach() {}

    void attach() {}

    void layout() {}

    void scrollUp() {}

    void pageUp() {}

    void scrollDown() {}

    void pageDown() {}
    
    void activateNext() {}

    void activatePrev() {}

    void activateCurrent() {}

    void activateSelected() {}

    void handleEvent(Event event) {}
    
    void setWidth(int width) {}

    void setHeight(int height) {}

    final void setParent(Widget widget) { this.parent = widget; }

    void paint(Graphics graphics) {}

    void onTick() {}

    void onPointerMoved(int x, int y) {}

    void onPointerReleased(int x, int y) {
        Assets.post(releaseAction);
    }

    /**
     * Returns true when a press event was posted; otherwise it returns true only if a release
     * event is set.
     */
    boolean onPointerPressed(int x, int y) {
        if (pressAction != null) {
            Assets.post(pressAction);
            return true;
        }
        return (releaseAction != null);
    }

    /**
     * By default fire, firePress and fireRelease all post the same action; subclasses override
     * them separately.
     */
    void fire() {
        Assets.post(action);
    }

    void firePress() {
        Assets.post(action);
    }

    void fireRelease() {
        Assets.post(action);
    }

    void setSelected(boolean value) {}
    
    /**
     * ScrollPanel and ReplayRecorder chain to this through super.
     */
    void clearReferences() {
        action = null;
        pressAction = null;
        releaseAction = null;
        parent = null;
    }
    
    // Marks this widget's area as dirty on the board, passing it through the parent chain first.
    final void requestRepaint() {
        if (parent == null) {
            Assets.canvas.markDirty(left, top, width, height);
        } else {
            // dirtyRect is one shared static object, so its contents are only valid until the
            // next requestRepaint call.
            dirtyRect.x = left;
            dirtyRect.y = top;
            dirtyRect.width = width;
            dirtyRect.height = height;
            parent.addDirtyRegions(dirtyRect);
            Assets.canvas.markDirty(dirtyRect.x, dirtyRect.y, dirtyRect.width, dirtyRect.height);
        }
    }

    final void addDirtyRegions(DirtyRect rect)
    {
        // Starts with this widget and follows parent links up to one with no parent, adding each
        // box.
        for (Widget cur = this; ; cur = cur.parent)
        {
            rect.add(cur.left, cur.top, cur.width, cur.height);
            if (cur.parent == null) break;
        }
    }
    
    final void setAction(Event action)
    {
        this.action = action;
    }

    final void setPressAction(Event pressAction)
    {
        this.pressAction = pressAction;
    }

    final void setReleaseAction(Event releaseAction)
    {
        this.releaseAction = releaseAction;
    }
    
    void setEnabled(boolean value) {
        // Setting the same value returns early, so no repaint is requested.
        if (enabled == value) return;
        enabled = value;
        requestRepaint();
    }
    
    final void centerInScreen()
    {
        setPosition(
            Assets.centerX - width / 2,
            Assets.centerY - height / 2);
    }
    
    final void centerOn(Widget widget) {
        // Uses integer halves, so an 11-wide widget on a 20-wide target is offset by 10 - 5 = 5.
        setPosition(
                widget.left + widget.width / 2 - width / 2,
                widget.top + widget.height / 2 - height / 2);
    }

    final void translate(int dx, int dy) {
        setPosition(left + dx, top + dy);
    }

    final boolean isEnabled() { return enabled; }
    
    final int getLeft() { return left; }

    final int getTop() { return top; }

    final int getWidth() { return width; }

    final int getHeight() { return height; }

    final boolean isFocusable() { return focusable; }

    void setPosition(int x, int y) {
        // A disabled widget moves without requesting a repaint of either area.
        if (enabled) {
            requestRepaint();
            left = x;
            top = y;
            requestRepaint();
        } else {
            left = x;
            top = y;
        }
    }
}
