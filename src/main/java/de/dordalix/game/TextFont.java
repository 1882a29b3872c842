package de.dordalix.game;

import android.graphics.Paint;
import android.graphics.Typeface;
import java.util.Vector;

/**
 * A system typeface at one size: measures, wraps and draws text with a one-pixel shadow.
 */
final class TextFont {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint.FontMetricsInt metrics;

    TextFont(Typeface typeface, int size) {
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        metrics = paint.getFontMetricsInt();
    }

    int getHeight() {
        return metrics.descent - metrics.ascent;
    }

    int stringWidth(String text) {
        return (int) Math.ceil(paint.measureText(text));
    }

    /** Lines of at most width pixels, broken at spaces where possible and always at "\n". */
    Vector wrap(String text, int width) {
        Vector lines = new Vector();
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            String line = "";
            String[] words = paragraphs[p].split(" ");
            for (int w = 0; w < words.length; w++) {
                String word = words[w];
                String joined = line.length() == 0 ? word : line + " " + word;
                if (stringWidth(joined) <= width) {
                    line = joined;
                    continue;
                }
                if (line.length() > 0) lines.addElement(line);
                // A word wider than the line is cut where it no longer fits.
                while (word.length() > 1 && stringWidth(word) > width) {
                    int end = word.length() - 1;
                    while (end > 1 && stringWidth(word.substring(0, end)) > width) end--;
                    lines.addElement(word.substring(0, end));
                    word = word.substring(end);
                }
                line = word;
            }
            lines.addElement(line);
        }
        return lines;
    }

    /** Anchor 20 puts x at the left, 17 at the centre, 24 at the right; y is the top. */
    void drawString(String text, int x, int y, int anchor, Graphics g, int rgb, int shadowRgb) {
        if (anchor == 17) {
            x -= stringWidth(text) / 2;
        } else if (anchor == 24) {
            x -= stringWidth(text);
        }
        paint.setColor(0xFF000000 | shadowRgb);
        g.drawText(text, x + 1, y + 1 - metrics.ascent, paint);
        paint.setColor(0xFF000000 | rgb);
        g.drawText(text, x, y - metrics.ascent, paint);
    }
}
