/*
 * Puts an on/off flag over a LabeledWidget that does the drawing and sizing. This widget copies
 * the item's size and passes position and selection on to it. Each fire flips the flag, posts the
 * event for the new state through Assets and switches the item's icon to the matching frame.
 * attach and detach register and remove the inner item on Assets.canvas together with this widget.
 */
package de.dordalix.game;

/**
 * An on/off item: a LabeledWidget whose icon shows the state; firing flips it and posts the event
 * of the new state.
 */
final class ToggleItem extends Widget {

    private final LabeledWidget item;
    private final int offFrame, onFrame;
    private final Event offEvent, onEvent;
    boolean on;

    ToggleItem(Sprite icons, int offFrame, int onFrame, Sprite buttons, String text, Event offEvent, Event onEvent,
            boolean on, int alignment) {
        // The first icon follows the starting state, so a toggle created on shows onFrame from the
        // start.
        item = new LabeledWidget(icons, on ? onFrame : offFrame, buttons, text, null, alignment);
        this.offFrame = offFrame;
        this.onFrame = onFrame;
        this.offEvent = offEvent;
        this.onEvent = onEvent;
        this.on = on;
        width = item.getWidth();
        height = item.getHeight();
        focusable = true;
    }

    @Override
    void fire() {
        // The flag is flipped before posting, so the event sent is the new state's: a toggle that
        // was on posts offEvent.
        on = !on;
        Assets.post(on ? onEvent : offEvent);
        item.configure(true, on ? onFrame : offFrame, 0);
    }

    @Override
    void setWidth(int width) {
        item.setWidth(width);
        // The item may settle on a different size than the one asked for, so width and height are
        // read back from it.
        this.width = item.getWidth();
        height = item.getHeight();
    }

    @Override
    void setPosition(int x, int y) {
        super.setPosition(x, y);
        item.setPosition(x, y);
    }

    @Override
    void setSelected(boolean value) {
        item.setSelected(value);
    }

    @Override
    void attach() {
        Assets.canvas.add(this, item);
    }

    @Override
    void detach() {
        Assets.canvas.remove(item);
    }
}
