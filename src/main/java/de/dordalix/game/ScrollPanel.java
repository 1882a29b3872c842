/*
 * Shows a list of items stacked vertically in a bordered box, with a title above it and four arrow
 * slots around it. At most one enabled, focusable item is selected at a time. layout sizes the box
 * from the screen or from the hints, places each enabled item, shrinks the box to the content when
 * the content is shorter, and selects the first focusable item. It is the only place that sets
 * scrollStep and contentHeight, and attach calls it after registering the items. Scrolling moves
 * the selection to a neighbouring focusable item and shifts every item only as far as needed,
 * keeping scrollOffset between 0 and contentHeight - height. A press on an item comes back as an
 * event, and handleEvent selects and fires that item.
 */
package de.dordalix.game;

import java.util.Vector;

public class ScrollPanel extends Widget
{
    private DPad border;
    Label title;
    Vector items;

    Slot leftButton;
    private Slot upButton;
    Slot rightButton;
    private Slot downButton;

    /**
     * How far the items have been shifted up from their laid-out positions; layout resets it to 0.
     */
    private int scrollOffset = 0;
    private int scrollStep = 0;
    private int contentHeight;

    /**
     * A negative value means unset; layout uses a pair only when both values are zero or more.
     */
    private short hintLeft = -1;
    private short hintRight = -1;
    private short hintTop = -1;
    private short hintBottom = -1;

    /**
     * Index into items of the selected item; layout resets it, and scrollBy and handleEvent move
     * it.
     */
    short selectedIndex;
    Event listAction;

    public ScrollPanel()
    {
        left = 0;
        top = 0;
        width = Assets.screenWidth;
        height = Assets.screenHeight;

        border = new DPad();
        // The four arrows are different frames of the same scroll sprite, and each posts the
        // shared press and release events from Assets.
        leftButton = new Slot(
            Assets.loadSprite(
                Assets.scrollSpriteId), 0);
        rightButton = new Slot(
            Assets.loadSprite(
                Assets.scrollSpriteId), 1);
        upButton = new Slot(
            Assets.loadSprite(
                Assets.scrollSpriteId), 2);
        downButton = new Slot(
            Assets.loadSprite(
                Assets.scrollSpriteId), 3);

        leftButton.setPressAction(Assets.leftPress);
        rightButton.setPressAction(Assets.rightPress);
        upButton.setPressAction(Assets.upPress);
        downButton.setPressAction(Assets.downPress);

        leftButton.setReleaseAction(Assets.leftRelease);
        rightButton.setReleaseAction(Assets.rightRelease);
        upButton.setReleaseAction(Assets.upRelease);
        downButton.setReleaseAction(Assets.downRelease);

        title = new Label("", Assets.font, 16777215);
        title.refreshText();

        items = new Vector();
    }

    final void setHints(int left, int right, int top, int bottom)
    {
        // Values are narrowed to short, so values outside -32768 to 32767 wrap.
        hintLeft = (short)left;
        hintRight = (short)right;
        hintTop = (short)top;
        hintBottom = (short)bottom;
    }

    // Each item reports a press back to this panel, which then selects and fires it.
    final void addItem(Widget item)
    {
        // Items are not placed here; layout positions them when the panel is attached.
        items.addElement(item);
        // handleEvent case 23 receives this item as event.data.
        item.setPressAction(new Event(
            (short) 53, new Object[] {
                this,
                new Event(
                    (short) 23,
                    item) }));
    }

    final void setTitle(String value) {
        title.setText(value);
    }

    @Override
    final boolean onPointerPressed(int x, int y) { return false; }

    @Override
    void fire()
    {
        // The panel's own action is posted first. The selected item then fires only if it is
        // enabled and passes DirtyRect.overlaps against the panel's box.
        if (action != null) Assets.post(action);
        Widget current = ((Widget)items.elementAt(selectedIndex));
        if (current.isEnabled()
        && DirtyRect.overlaps(
            left, top, width, height,
            current.getLeft(), current.getTop(),
            current.getWidth(), current.getHeight())) {
            current.fire();
        }
    }

    @Override
    final void firePress()
    {
        fire();
    }

    @Override
    void fireRelease()
    {
        // Posted only when set; listAction is the panel's separate release event.
        if (listAction != null) Assets.post(listAction);
    }
    
    @Override
    final void scrollUp()
    {
        // Each step is a quarter of the panel height as set in layout, and page moves use the same
        // step.
        scrollBy(-scrollStep);
        updateScrollButtons();
    }

    @Override
    final void pageUp()
    {
        scrollUp();
    }

    @Override
    final void scrollDown()
    {
        scrollBy(scrollStep);
        updateScrollButtons();
    }

    @Override
    final void pageDown()
    {
        scrollDown();
    }

    @Override
    void activateNext() {
        // Forwards to the selected item under the same enabled and overlap test as fire.
        Widget current = ((Widget)items.elementAt(selectedIndex));
        if (current.isEnabled()
        && DirtyRect.overlaps(
            left, top, width, height,
            current.getLeft(), current.getTop(),
            current.getWidth(), current.getHeight())) {
            current.activateNext();
        }
    }

    @Override
    void activatePrev() { activateNext(); }

    @Override
    void activateCurrent() {
        Widget current = ((Widget)items.elementAt(selectedIndex));
        if (current.isEnabled()
        && DirtyRect.overlaps(left, top, width, height,
                current.getLeft(), current.getTop(),
                current.getWidth(), current.getHeight())) {
            current.activateCurrent();
        }
    }

    @Override
    void activateSelected() { activateCurrent(); }

    @Override
    void handleEvent(Event event)
    {
        switch (event.code) {
        case 23:
            // Handles a pressed item. If it differs from the current one, the previous item is
            // deselected even when the new one cannot take focus, and selectedIndex still moves to
            // it. The pressed item is then fired.
            if ((items != null)
             && (items.size() > 0))
            {
                Widget current = (Widget)event.data;
                Widget previous = (Widget)items.elementAt(selectedIndex);
                if ((current != null) && (previous != null)) {
                    if (current != previous) {
                        previous.setSelected(false);
                        if (current.isFocusable()) {
                            current.setSelected(true);
                        }
                        selectedIndex = (short)items.indexOf(current);
                    }
                    current.fire();
                }
            }
            break;
        }
    }

    // Moves the selection to the next focusable item in the scroll direction
    // and scrolls only as far as needed to bring it into view.
    private void scrollBy(int offset)
    {
        Widget current = ((Widget)items.elementAt(selectedIndex));
        int selectedTop = current.getTop();
        int selectedBottom = current.getTop() + current.getHeight();
        int previousIndex = selectedIndex;
        int bottom = top + height;
        int delta = 0;
        Widget widget;
        if (offset > 0) {
            delta = offset;
            // The selection moves only when the selected item's bottom is already in view.
            // Otherwise the list just scrolls by offset toward it.
            if (selectedBottom <= bottom) {
                int count = items.size();
                // Searches forward for the next enabled, focusable item; if there is none, it
                // clamps to the last item even if that item cannot take focus.
                for (selectedIndex++; selectedIndex < count; selectedIndex++) {
                    widget = (Widget)items.elementAt(selectedIndex);
                    if (widget.isEnabled() && widget.isFocusable()) break;
                }
                if (selectedIndex >= items.size()) {
                    selectedIndex = (short)(items.size() - 1);
                }
                widget = (Widget)items.elementAt(selectedIndex);
                // If the new item starts inside the view, the list scrolls just enough to show its
                // bottom. For example, bottom 200 with an item at top 180 and height 40 gives
                // delta 20. A fully visible item, or one at least as tall as the panel, gives 0.
                // An item starting below the view keeps the full step.
                if (widget.isFocusable() && (widget.getTop() <= bottom)) {
                    if (((widget.getTop() + widget.getHeight()) > bottom)
                     && (widget.getHeight() < this.height)) {
                        delta = (widget.getTop() + widget.getHeight()) - bottom;
                    } else {
                        delta = 0;
                    }
                }
            }
        } else {
            delta = offset;
            // Mirrors the downward case: the selection moves only when the selected item's top is
            // visible, and a new item partly above the view is scrolled to its top.
            if (selectedTop >= top) {
                for (selectedIndex--; selectedIndex >= 0; selectedIndex--) {
                    widget = (Widget)items.elementAt(selectedIndex);
                    if (widget.isEnabled() && widget.isFocusable()) break;
                }
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                widget = (Widget)items.elementAt(selectedIndex);
                if (widget.isFocusable()
                 && ((widget.getTop() + widget.getHeight()) >= top)) {
                    if ((widget.getTop() < top)
                     && (widget.getHeight() < this.height)) {
                        delta = widget.getTop() - top;
                    } else {
                        delta = 0;
                    }
                }
            }
        }
        if (delta > 0) {
            // Keeps scrollOffset at or below max. For example, content 400, height 300, offset 80
            // and delta 50 give a max of 100, so delta becomes 20.
            int max = contentHeight - height;
            if (max < 0) max = 0;
            delta = (((scrollOffset + delta) > max)
                  ? (max - scrollOffset)
                  : delta);
        } else if (delta < 0) {
            // Upward moves stop at 0, so offset 30 with delta -50 becomes -30.
            delta = (((scrollOffset + delta) < 0)
                  ? -scrollOffset
                  : delta);
        }
        if (delta != 0) {
            scrollOffset += delta;
            int count = items.size();
            // Every item moves, disabled ones included, in the opposite direction to the scroll
            // offset.
            for (int i = 0; i < count; i++) {
                ((Widget)items.elementAt(i)).translate(0, -delta);
            }
        }
        Widget selected = (Widget)items.elementAt(selectedIndex);
        // The selection flags change only when the index actually moved.
        if (previousIndex != selectedIndex) {
            ((Widget)items.elementAt(previousIndex)).setSelected(false);
            if (selected.isFocusable()) {
                selected.setSelected(true);
            }
        }
    }

    @Override
    void attach()
    {
        Assets.canvas.add(border);
        Assets.canvas.add(title);

        Assets.canvas.add(leftButton);
        Assets.canvas.add(rightButton);

        Assets.canvas.add(upButton);
        Assets.canvas.add(downButton);

        int count = items.size();
        Widget item;
        for (int i = 0; i < count; i++) {
            item = (Widget)items.elementAt(i);
            Assets.canvas.add(item);
            // Parenting the items before layout makes their repaints take this panel's bounds into
            // account.
            item.setParent(this);
        }

        // The panel becomes the canvas's handler for main and directional input, overwriting
        // whatever those fields held.
        Assets.canvas.main = this;
        Assets.canvas.upArrow = this;
        Assets.canvas.downArrow = this;
        Assets.canvas.left = this;
        Assets.canvas.right = this;
        Assets.canvas.leftArrow = this;
        Assets.canvas.rightArrow = this;

        layout();
    }

    @Override
    final void detach()
    {
        Assets.canvas.remove(border);
        Assets.canvas.remove(title);

        Assets.canvas.remove(leftButton);
        Assets.canvas.remove(rightButton);

        Assets.canvas.remove(upButton);
        Assets.canvas.remove(downButton);

        int count = items.size();
        Widget item;
        for (int i = 0; i < count; i++) {
            item = (Widget)items.elementAt(i);
            Assets.canvas.remove(item);
        }
    }

    @Override
    final void layout()
    {
        // The default box is the screen minus two border widths and two arrow widths across, and
        // minus four border widths and two arrow heights down, centered on the screen.
        width = Assets.screenWidth
              - (border.topLeft.getWidth() * 2)
              - (leftButton.getWidth() * 2);
        height = Assets.screenHeight
               - (border.topLeft.getWidth() * 4)
               - (upButton.getHeight() * 2);
        left = Assets.centerX - width / 2;
        top = Assets.centerY - height / 2;
        if ((hintLeft >= 0) && (hintRight >= 0)) {
            // With both horizontal hints set, the box is centered on their midpoint and is two
            // border widths narrower than their span. For example, hints 20 and 220 give a width
            // of 200 minus two borders, centered at 120.
            int depth = hintRight - hintLeft;
            this.width = depth - (border.topLeft.getWidth() * 2);
            left = (hintLeft + depth / 2) - (width / 2);
        }
        if ((hintTop >= 0) && (hintBottom >= 0)) {
            int depth = hintBottom - hintTop;
            this.height = depth - (border.topLeft.getWidth() * 2);
            top = (hintTop + depth / 2) - (height / 2);
        }
        int item_y;
        Widget item;
        int item_count = items.size();
        item_y = this.top;
        contentHeight = 0;
        scrollOffset = 0;
        // The step is a quarter of the height before the box shrinks below.
        scrollStep = height / 4;
        selectedIndex = 0;
        for (int i = 0; i < item_count; i++) {
            item = (Widget)items.elementAt(i);
            // Disabled items get no position and add no height, so the stack closes over them.
            if (item.isEnabled()) {
                // Only these kinds are stretched to the panel width; other items keep their own
                // width and are centered.
                if (item instanceof Label) {
                    ((Label)item).setWidth(this.width);
                } else if ((item instanceof LabeledWidget)
                        || (item instanceof ToggleItem)
                        || (item instanceof ProgressBar)
                        || (item instanceof GraphView)
                        || (item instanceof Spinner)
                        || (item instanceof Tabs)) {
                    item.setWidth(this.width);
                }
                item.setPosition(this.left + this.width / 2 - item.getWidth() / 2, item_y);
                item.setSelected(false);
                item_y += item.getHeight();
                contentHeight += item.getHeight();
            }
        }
        // Shrink the panel to its content and center it vertically.
        if (contentHeight < height) {
            height = contentHeight;
            top = Assets.centerY - height / 2;
            item_y = this.top;
            for (int i = 0; i < item_count; i++) {
                item = (Widget)items.elementAt(i);
                if (item.isEnabled()) {
                    item.setPosition(this.left + this.width / 2 - item.getWidth() / 2, item_y);
                    item_y += item.getHeight();
                }
            }
        }
        // The title spans the box plus both borders and sits 2 pixels above the box.
        title.setWidth(this.width + (border.topLeft.getWidth() * 2));
        title.setPosition(this.left + this.width / 2 - title.getWidth() / 2, this.top - title.getHeight() - 2);
        border.setPosition(this.left, this.top);
        border.setWidth(width);
        border.setHeight(height);
        // Left and right arrows sit just outside the box at mid-height. Up and down arrows share
        // the column at the right edge, at the top and bottom border.
        leftButton.setPosition(this.left - leftButton.getWidth(), this.top + height / 2 - leftButton.getHeight() / 2);
        rightButton.setPosition(this.left + width, leftButton.getTop());
        upButton.setPosition(this.left + width, this.top - border.topLeft.getWidth());
        downButton.setPosition(upButton.getLeft(), this.top + height + border.topLeft.getWidth() - downButton.getHeight());
        // Selects the first enabled, focusable item; if there is none, selectedIndex stays 0.
        for (int i = 0; i < item_count; i++) {
            item = (Widget)items.elementAt(i);
            if (item.isEnabled() && item.isFocusable()) {
                selectedIndex = (short)i;
                item.setSelected(true);
                break;
            }
        }
        updateScrollButtons();
    }

    @Override
    void clearReferences()
    {
        super.clearReferences();
        // The inherited actions and parent are cleared by super first, then the list is emptied
        // and dropped.
        items.removeAllElements();
        items = null;
    }

    void updateScrollButtons()
    {
        // Up is enabled while there is scroll room above or an earlier index, and down while there
        // is room below or a later index. When the content fits, both are off. Left and right are
        // always disabled here.
        if (contentHeight > height) {
            upButton.setEnabled(scrollOffset > 0 || selectedIndex > 0);
            downButton.setEnabled(scrollOffset < (contentHeight - height) || selectedIndex < (items.size() - 1));
        } else {
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        }
        leftButton.setEnabled(false);
        rightButton.setEnabled(false);
    }
}
