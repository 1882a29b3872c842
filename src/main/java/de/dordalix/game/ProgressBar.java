/*
 * Shows a text label such as "Volume: 5%" above a track. The track is either a plain bar or sprite
 * tiles with a knob. A highlight sprite, when given, makes the bar focusable and is drawn at its
 * left edge while selected. Keys change the value by step and a tap jumps to the tapped point;
 * both clamp to min..max and post the widget's action only when the value changes.
 */
package de.dordalix.game;

/**
 * A titled value between min and max on a track: LEFT and RIGHT move it by step, a tap sets it.
 */
final class ProgressBar extends Widget {

    private static final int TRACK_HEIGHT = 8;

    int value;
    int step = 1;
    private final int min, max;
    private final String title, suffix;
    private final Label label;
    private final Sprite slider, highlight;
    private final int trackFrame, knobFrame;
    private boolean selected;

    ProgressBar(int min, int max, int value, String title, String suffix) {
        this(null, 0, 0, null, min, max, value, title, suffix);
    }

    ProgressBar(Sprite slider, int trackFrame, int knobFrame, Sprite highlight, int min, int max, int value,
            String title, String suffix) {
        this.slider = slider;
        this.trackFrame = trackFrame;
        this.knobFrame = knobFrame;
        this.highlight = highlight;
        this.min = min;
        this.max = max;
        this.value = value;
        this.title = title;
        this.suffix = suffix;
        // The width is fixed by the first text, so later, longer values do not widen the bar.
        label = new Label(text());
        width = label.getWidth();
        // Label height, plus the slider sprite's height or TRACK_HEIGHT, plus 2 pixels for the
        // gaps.
        height = label.getHeight() + (slider != null ? slider.getHeight() : TRACK_HEIGHT) + 2;
        focusable = highlight != null;
    }

    private String text() {
        return title + ": " + value + (suffix != null ? suffix : "");
    }

    private int trackLeft() {
        // The highlight sprite takes up the left edge, so the track begins after it.
        return left + (highlight != null ? highlight.getWidth() : 0);
    }

    private int trackWidth() {
        return left + width - trackLeft();
    }

    private void setValue(int newValue) {
        // Keeps the value in range and does nothing when it does not change, so repeated presses
        // at a limit post no action.
        newValue = Math.max(min, Math.min(max, newValue));
        if (newValue != value) {
            value = newValue;
            label.setText(text());
            requestRepaint();
            Assets.post(action);
        }
    }

    /** Shows p percent of the way from min to max. */
    void setPercent(int p) {
        // Not clamped and posts no action. For example, min 0, max 200 and p 25 give 50.
        value = min + (max - min) * p / 100;
        label.setText(text());
        requestRepaint();
    }

    @Override
    void setWidth(int width) {
        requestRepaint();
        this.width = width;
        requestRepaint();
    }

    @Override
    void setSelected(boolean value) {
        selected = value;
        requestRepaint();
    }

    @Override
    void activateNext() {
        // Moves the value down by step, while activateCurrent moves it up.
        setValue(value - step);
    }

    @Override
    void activateCurrent() {
        setValue(value + step);
    }

    @Override
    boolean onPointerPressed(int x, int y) {
        if (slider != null) {
            // Maps the tap position onto the range. With the track at x 10, width 100, and range
            // 0..50, a tap at 60 gives 50 * 50 / 100 = 25. Math.max guards a zero-width track.
            setValue(min + (x - trackLeft()) * (max - min) / Math.max(trackWidth(), 1));
        }
        return super.onPointerPressed(x, y);
    }

    @Override
    void paint(Graphics g) {
        if (selected && highlight != null) {
            highlight.setFrame(0);
            highlight.setPosition(left, top + (height - highlight.getHeight()) / 2);
            highlight.draw(g);
        }
        // Centres the label over the track rather than over the whole widget.
        label.left = trackLeft() + trackWidth() / 2 - label.getWidth() / 2;
        label.top = top;
        label.paint(g);
        int trackTop = top + label.getHeight() + 1;
        // Offset of the value from min; it is 0 when the range is empty, so the bar or knob stays
        // at the start.
        int span = max > min ? (value - min) : 0;
        if (slider == null) {
            g.setColor(0x404040);
            g.fillRect(trackLeft(), trackTop, trackWidth(), TRACK_HEIGHT);
            g.setColor(0x40C040);
            // The green part is the same fraction of the track as the value is of the range.
            g.fillRect(trackLeft(), trackTop, trackWidth() * span / Math.max(max - min, 1), TRACK_HEIGHT);
            return;
        }
        slider.setFrame(trackFrame);
        // Repeats the track frame across the track. The last tile can reach past the right end.
        for (int x = trackLeft(); x < trackLeft() + trackWidth(); x += slider.getWidth()) {
            slider.setPosition(x, trackTop);
            slider.draw(g);
        }
        slider.setFrame(knobFrame);
        // The knob moves over the track width minus its own width, so at max it ends flush with
        // the right edge.
        slider.setPosition(trackLeft() + (trackWidth() - slider.getWidth()) * span / Math.max(max - min, 1), trackTop);
        slider.draw(g);
    }
}
