/*
 * Draws an integer as a row of glyphs from the shared font sprite, one fixed-width cell per
 * character. When the number changes, it is turned back into decimal text and the width is reset
 * to text length times glyph width. paint then maps each character to a frame of the font sprite
 * and draws the frames left to right from the widget's top-left corner.
 */
package de.dordalix.game;

public final class NumberWidget extends Widget
{
    private Sprite font;
    private int number;
    private String text;

    public NumberWidget(int number) {
        this.number = number;
        font = Assets.loadSprite(Assets.fontSprite);
        height = font.getHeight();
        refreshText();
    }

    private void refreshText()
    {
        // Repaints the old bounds before the width changes and the new bounds after, so a shorter
        // number leaves no stale glyphs.
        requestRepaint();
        text = String.valueOf(number);
        width = (text.length() * font.getWidth());
        requestRepaint();
    }

    final void setValue(float value) {
        // The cast truncates toward zero, so 3.9 gives 3 and -3.9 gives -3; if the result is
        // unchanged there is no repaint.
        int number = (int)value;
        if (number != this.number) {
            this.number = number;
            refreshText();
        }
    }

    final void setNumber(int number)
    {
        if (number != this.number) {
            this.number = number;
            refreshText();
        }
    }

    @Override
    final void paint(Graphics graphics)
    {
        int offset = left;
        int length = text.length(), glyph;
        char character;
        int step = font.getWidth();
        // Digits map to frames 0 to 9, '%' to 10, '+' to 11 and '-' to 12; any other character is
        // skipped without advancing, so it takes no space.
        for (int i = 0; i < length; i++) {
            character = text.charAt(i);
            if (character == '0') {
                glyph = 0;
            } else if (character == '1') {
                glyph = 1;
            } else if (character == '2') {
                glyph = 2;
            } else if (character == '3') {
                glyph = 3;
            } else if (character == '4') {
                glyph = 4;
            } else if (character == '5') {
                glyph = 5;
            } else if (character == '6') {
                glyph = 6;
            } else if (character == '7') {
                glyph = 7;
            } else if (character == '8') {
                glyph = 8;
            } else if (character == '9') {
                glyph = 9;
            } else if (character == '%') {
                glyph = 10;
            } else if (character == '+') {
                glyph = 11;
            } else if (character == '-') {
                glyph = 12;
            } else {
                continue;
            }
            font.setPosition(offset, top);
            font.setFrame(glyph);
            font.draw(graphics);
            offset += step;
        }
    }
}
