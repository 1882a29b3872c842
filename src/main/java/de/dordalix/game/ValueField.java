/*
 * Tiles one sprite frame across the widget's rectangle, clipped to it. The frame comes either from
 * an optional per-tick animation or from the fixed frame, and the tiles can be mirrored left to
 * right. The Sprite object is shared state: paint sets its frame, offset and transform before
 * drawing and resets the transform afterwards.
 */
package de.dordalix.game;

/**
 * One frame of a sprite repeated over the widget's width and height, optionally animated or
 * mirrored.
 */
class ValueField extends Widget {

    private final Sprite sprite;
    private final int frame;
    private final int offset;
    // Non-null when the sprite has more than one frame.
    Animation animation;
    boolean flipped;

    ValueField(Sprite sprite) {
        this(sprite, 0, 0);
    }

    ValueField(Sprite sprite, int frame, int offset) {
        this(sprite, frame, offset, sprite.getWidth(), sprite.getHeight());
    }

    ValueField(Sprite sprite, int frame, int offset, int width, int height) {
        this.sprite = sprite;
        this.frame = frame;
        this.offset = offset;
        this.width = width;
        this.height = height;
        // Only a sprite with several frames gets an Animation, and it stays idle until setFrames
        // gives it a frame list.
        if (sprite.getFrameCount() > 1) animation = new Animation();
    }

    /** Drawing into the sprite's bitmap, for the shared playfield. */
    Graphics createGraphics() {
        return sprite.createGraphics();
    }

    int measure() {
        return sprite.getWidth();
    }

    @Override
    void setWidth(int width) {
        // A repaint is requested with the old size and again with the new one, so a shrink also
        // redraws the area the widget no longer covers.
        requestRepaint();
        this.width = width;
        requestRepaint();
    }

    @Override
    void setHeight(int height) {
        requestRepaint();
        this.height = height;
        requestRepaint();
    }

    @Override
    void onTick() {
        if (animation != null && animation.frames != null) {
            // The index wraps to the first entry after the last: with three frames it runs 0, 1,
            // 2, 0.
            animation.index = (animation.index + 1) % animation.frames.length;
            requestRepaint();
        }
    }

    @Override
    void paint(Graphics g) {
        int clipX = g.clip.left, clipY = g.clip.top, clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        // Tiles at the right and bottom edges can overhang the widget, and this clip cuts them
        // off. The caller's clip, saved above, is restored at the end.
        g.clipRect(left, top, width, height);
        sprite.setFrame(animation != null && animation.frames != null ? animation.frames[animation.index] : frame);
        sprite.frameOffset = offset;
        sprite.transform = flipped ? 2 : 0;
        // Each tile starts one sprite height or width after the last, so a 40-pixel-wide widget
        // with a 16-pixel sprite draws tiles at 0, 16 and 32, and the last one is clipped.
        for (int y = top; y < top + height; y += sprite.getHeight()) {
            for (int x = left; x < left + width; x += sprite.getWidth()) {
                sprite.setPosition(x, y);
                sprite.draw(g);
            }
        }
        // Reset so that other widgets drawing the same sprite are not mirrored.
        sprite.transform = 0;
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** The frames shown one per tick, over and over. */
    static final class Animation {

        int[] frames;
        int index;

        void setFrames(int[] frames) {
            this.frames = frames;
            index = 0;
        }
    }
}
