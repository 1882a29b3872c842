package de.dordalix.game;

import java.util.Vector;

/**
 * Text in a TextFont, in lines wrapped to the label's width once it has one.
 */
class Label extends Widget {

    private String text;
    private final TextFont font;
    private final int color;
    private int wrapWidth = Integer.MAX_VALUE;
    private int boxWidth = -1;
    private int offset;
    private Vector lines;
    // 17 centred, 20 left, 24 right.
    int alignment = 17;

    Label(String text) {
        this(text, Assets.fontBody, 0xFFFFFF);
    }

    Label(String text, int font, int rgb) {
        this.text = text;
        this.font = Assets.loadFont(font);
        color = rgb;
        refreshText();
    }

    void setText(String text) {
        this.text = text;
        refreshText();
    }

    /** Wraps the text to width; the label is as wide as its widest line. */
    void setText(String text, int width) {
        this.text = text;
        wrapWidth = width;
        boxWidth = -1;
        refreshText();
    }

    /** Wraps the text to the label's width, and to each width set later. */
    void wrapText() {
        setWidth(width);
    }

    @Override
    void setWidth(int width) {
        boxWidth = width;
        wrapWidth = width;
        refreshText();
    }

    /** Draws the text y pixels lower. */
    void setOffset(int y) {
        offset = y;
        refreshText();
    }

    void refreshText() {
        requestRepaint();
        lines = font.wrap(text, wrapWidth);
        int widest = 0;
        for (int i = 0; i < lines.size(); i++) {
            widest = Math.max(widest, font.stringWidth((String) lines.elementAt(i)));
        }
        width = boxWidth >= 0 ? boxWidth : widest;
        height = lines.size() * font.getHeight() + offset;
        requestRepaint();
    }

    @Override
    void paint(Graphics g) {
        int x = alignment == 17 ? left + width / 2 : alignment == 24 ? left + width : left;
        for (int i = 0; i < lines.size(); i++) {
            font.drawString((String) lines.elementAt(i), x, top + offset + i * font.getHeight(), alignment, g, color, 0);
        }
    }
}
