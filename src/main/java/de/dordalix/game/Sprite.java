package de.dordalix.game;

import android.graphics.Bitmap;

/**
 * A bitmap of equal frames side by side, drawn one frame at a time at its position.
 */
final class Sprite {

    private final Bitmap bitmap;
    private final int frameWidth;
    int frame;
    int frameOffset;
    // 0, or 2 for mirrored left to right.
    int transform;
    private int x, y;

    Sprite(Bitmap bitmap, int frames) {
        this.bitmap = bitmap;
        frameWidth = bitmap.getWidth() / frames;
    }

    int getWidth() {
        return frameWidth;
    }

    int getFrameCount() {
        return bitmap.getWidth() / frameWidth;
    }

    int getHeight() {
        return bitmap.getHeight();
    }

    void setFrame(int frame) {
        this.frame = frame;
    }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void draw(Graphics g) {
        g.drawRegion(bitmap, (frame + frameOffset) * frameWidth, 0, frameWidth, bitmap.getHeight(), transform == 2, x, y);
    }

    /** Drawing into the sprite's own bitmap, for a sprite made blank with createBitmap. */
    Graphics createGraphics() {
        return new Graphics(new android.graphics.Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
    }
}
