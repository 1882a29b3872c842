/*
 * Wraps an android.graphics.Canvas behind a small drawing API that widgets use. It holds one
 * opaque colour in a shared Paint and one clip rectangle. Clip changes go through applyClip, which
 * uses the canvas save stack. Any save a caller makes must therefore be restored before the clip
 * is changed again.
 */
package de.dordalix.game;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Drawing on an android.graphics.Canvas with one colour and one clip rectangle at a time.
 */
final class Graphics {

    /**
     * The clip currently in force, in canvas coordinates; getClipWidth and getClipHeight read it.
     */
    final Rect clip = new Rect();
    private final android.graphics.Canvas target;
    private final Paint paint = new Paint();
    private final Rect source = new Rect();
    private final Rect destination = new Rect();

    Graphics(android.graphics.Canvas target, int width, int height) {
        this.target = target;
        // This first save gives applyClip something to restore, so each new clip replaces the last
        // one instead of stacking on it.
        target.save();
        setClip(0, 0, width, height);
    }

    void setColor(int rgb) {
        // The alpha byte is forced to full, so callers pass plain 0xRRGGBB values.
        paint.setColor(0xFF000000 | rgb);
    }

    void fillRect(int x, int y, int width, int height) {
        target.drawRect(x, y, x + width, y + height, paint);
    }

    void drawLine(int x1, int y1, int x2, int y2) {
        target.drawLine(x1, y1, x2, y2, paint);
    }

    /** Narrows the clip to its overlap with the given area. */
    void clipRect(int x, int y, int width, int height) {
        // Rect.intersect leaves the rectangle unchanged when nothing overlaps, so the clip is
        // emptied here instead.
        if (!clip.intersect(x, y, x + width, y + height)) clip.setEmpty();
        applyClip();
    }

    /** Replaces the clip. */
    void setClip(int x, int y, int width, int height) {
        clip.set(x, y, x + width, y + height);
        applyClip();
    }

    private void applyClip() {
        // Restoring to the constructor's save removes the old clip, and saving again keeps a level
        // to restore next time.
        target.restore();
        target.save();
        target.clipRect(clip);
    }

    int getClipWidth() {
        return clip.width();
    }

    int getClipHeight() {
        return clip.height();
    }

    /** Draws a region of the bitmap at (x, y), mirrored left to right when asked. */
    void drawRegion(Bitmap bitmap, int sourceX, int sourceY, int width, int height, boolean mirrored, int x, int y) {
        source.set(sourceX, sourceY, sourceX + width, sourceY + height);
        destination.set(x, y, x + width, y + height);
        if (mirrored) {
            // The mirror is applied inside its own save and restore, so it does not change the
            // clip level that applyClip relies on.
            target.save();
            // Mirroring about the vertical line through the centre of the destination keeps the
            // flipped image in the same place.
            target.scale(-1, 1, x + width / 2f, 0);
            target.drawBitmap(bitmap, source, destination, null);
            target.restore();
        } else {
            target.drawBitmap(bitmap, source, destination, null);
        }
    }

    void drawText(String text, int x, int baseline, Paint textPaint) {
        target.drawText(text, x, baseline, textPaint);
    }
}
