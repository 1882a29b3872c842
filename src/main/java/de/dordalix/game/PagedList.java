/*
 * Shows a long text as fixed-size pages inside a framed panel, with a previous and a next button
 * at its sides and an optional title that counts pages. layout wraps the text to the panel width,
 * works out the panel size, lines per page and page count, then places the content frame, buttons
 * and title. paint draws only the current page's lines. The paging methods move pageIndex and
 * refresh the buttons and title. attach hands the canvas's input slots to this list and remembers
 * the previous holders, which detach puts back.
 */
package de.dordalix.game;

import java.util.Vector;

public final class PagedList extends Widget {

    private DirtyRect clip;
    private String text;
    private DPad content;

    /**
     * Set by layout: all lines when the text fits, otherwise how many whole font rows fit in the
     * height.
     */
    private int linesPerPage;
    private int pageCount;
    /**
     * Upper bound for the panel height. layout ignores it unless it is positive, and the
     * constructor sets it to -1.
     */
    int maxHeight;

    private Vector lines;

    /**
     * Horizontal text placement read by paint: 4 is the left edge, 1 is centred (the default), and
     * 8 is the right edge.
     */
    private int anchor;
    private int pageIndex = 0;
    private Slot prevButton;
    private Slot nextButton;

    private Widget savedMain, savedUpArrow, savedDownArrow;
    private Widget savedLeft, savedRight, savedLeftArrow, savedRightArrow;

    private String title;
    private Label titleLabel;

    /**
     * When this is 32, layout pins the panel bottom one corner width above bottomY.
     */
    int alignment;
    int bottomY;
    int color;
    int shadowColor;

    Widget background;

    private int totalTextHeight;

    private int fontStyle;

    public PagedList(String text, String title, DPad content, int imageWidth) {
        this.text = text;
        this.title = title;
        anchor = 1;
        maxHeight = -1;
        clip = new DirtyRect();
        this.content = content;
        prevButton = new Slot(Assets.loadSprite(Assets.scrollSpriteId), 0);
        nextButton = new Slot(Assets.loadSprite(Assets.scrollSpriteId), 1);
        if (title != null) {
            titleLabel = new Label(title + " " + (pageIndex + 1) + "/" + pageCount);
            titleLabel.refreshText();
        }
        prevButton.setPressAction(Assets.upPress);
        nextButton.setPressAction(Assets.rightPress);
        prevButton.setReleaseAction(Assets.upRelease);
        nextButton.setReleaseAction(Assets.rightRelease);
        setFontStyle(Assets.fontBody);
        color = 0xFFFFFF;
        shadowColor = 0;
        layout();
    }

    /**
     * Previous is enabled only after the first page and next only before the last; with one page,
     * both are off.
     */
    private void updateButtons() {
        prevButton.setEnabled(pageIndex > 0);
        nextButton.setEnabled(pageIndex < pageCount - 1);
    }

    private void updateTitle() {
        if (titleLabel != null) {
            // The n/m counter appears only when there is more than one page.
            if (pageCount > 1) {
                titleLabel.setText(title + " " + (pageIndex + 1) + "/" + pageCount, width);
            } else {
                titleLabel.setText(title, width);
            }
            // The label is centred on the panel and lifted above it by the frame corner's width,
            // the label's height and two pixels.
            titleLabel.setPosition(left + width / 2 - titleLabel.getWidth() / 2,
                    top - content.topLeft.getWidth() - titleLabel.getHeight() - 2);
        }
    }

    @Override
    final void setPosition(int x, int y) {
        super.setPosition(x, y);
        content.setPosition(left, top);
        // Each button sits one pixel outside the panel edge, centred on the panel's height.
        prevButton.setPosition(left - prevButton.getWidth() - 1,
                top + height / 2 - prevButton.getHeight() / 2);
        nextButton.setPosition(left + width + 1,
                top + height / 2 - nextButton.getHeight() / 2);
        if (titleLabel != null) {
            titleLabel.setPosition(left + width / 2 - titleLabel.getWidth() / 2,
                    top - content.topLeft.getWidth() - titleLabel.getHeight() - 2);
        }
    }

    // Draws the lines of the current page, each clipped to its own row
    @Override
    final void paint(Graphics graphics) {
        TextFont font = Assets.loadFont(fontStyle);
        int i = pageIndex * linesPerPage;
        int end = i + linesPerPage > lines.size() ? lines.size() : i + linesPerPage;
        // The incoming clip is saved so it can be restored after each row narrows it.
        int oldClipX = graphics.clip.left;
        int oldClipY = graphics.clip.top;
        int oldClipWidth = graphics.getClipWidth();
        int oldClipHeight = graphics.getClipHeight();
        int startX = left;
        int startY = top;
        int startAnchor = 0;
        int height = font.getHeight();
        // Any other anchor value leaves x at the left edge with anchor 0.
        if (anchor == 4) {
            startX = left;
            startAnchor = 20;
        } else if (anchor == 1) {
            startX = left + width / 2;
            startAnchor = 17;
        } else if (anchor == 8) {
            startX = left + width;
            startAnchor = 24;
        }
        clip.x = left;
        clip.width = width;
        clip.height = height;
        for (; i < end; i++, startY += height) {
            clip.y = startY;
            // Rows that fall outside the incoming clip are skipped entirely.
            if (clip.intersects(oldClipX, oldClipY, oldClipWidth, oldClipHeight)) {
                graphics.clipRect(clip.x, clip.y, clip.width, clip.height);
                font.drawString((String) lines.elementAt(i), startX, startY, startAnchor, graphics, color, shadowColor);
                // The clip is reset after each row so the next row starts again from the original
                // area.
                graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
            }
        }
        graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    @Override
    final void firePress() {
        fire();
    }

    @Override
    final void fireRelease() {
        fire();
    }

    @Override
    final void scrollUp() {
        // On the first page this stays put but still repaints and refreshes the buttons and title.
        if (pageIndex > 0) {
            pageIndex--;
        }
        requestRepaint();
        updateButtons();
        updateTitle();
    }

    @Override
    final void pageUp() {
        scrollUp();
    }

    @Override
    final void activateCurrent() {
        if (pageIndex < pageCount - 1) {
            pageIndex++;
        }
        requestRepaint();
        updateButtons();
        updateTitle();
    }

    @Override
    final void activateSelected() {
        activateCurrent();
    }

    @Override
    final void attach() {
        if (background != null) {
            Assets.canvas.add(this, background);
        }
        Assets.canvas.add(this, content);
        Assets.canvas.add(prevButton);
        Assets.canvas.add(nextButton);

        if (titleLabel != null) {
            Assets.canvas.add(titleLabel);
        }

        // attach and detach must alternate. A second attach would store this list itself as the
        // previous holder, so detach could no longer hand input back.
        savedMain = Assets.canvas.main;
        savedUpArrow = Assets.canvas.upArrow;
        savedDownArrow = Assets.canvas.downArrow;
        savedLeft = Assets.canvas.left;
        savedRight = Assets.canvas.right;
        savedLeftArrow = Assets.canvas.leftArrow;
        savedRightArrow = Assets.canvas.rightArrow;

        // Every slot points here, so whatever the canvas sends through them reaches this list.
        Assets.canvas.main = this;
        Assets.canvas.upArrow = this;
        Assets.canvas.downArrow = this;
        Assets.canvas.left = this;
        Assets.canvas.right = this;
        Assets.canvas.leftArrow = this;
        Assets.canvas.rightArrow = this;
    }

    @Override
    final void detach() {
        if (background != null) {
            Assets.canvas.remove(background);
        }
        Assets.canvas.remove(content);
        Assets.canvas.remove(prevButton);
        Assets.canvas.remove(nextButton);

        if (titleLabel != null) {
            Assets.canvas.remove(titleLabel);
        }

        Assets.canvas.main = savedMain;
        Assets.canvas.upArrow = savedUpArrow;
        Assets.canvas.downArrow = savedDownArrow;
        Assets.canvas.left = savedLeft;
        Assets.canvas.right = savedRight;
        Assets.canvas.leftArrow = savedLeftArrow;
        Assets.canvas.rightArrow = savedRightArrow;

    }

    @Override
    final void layout() {
        // The panel leaves room for a button on each side plus half a frame corner.
        left = prevButton.getWidth() + content.topLeft.getWidth() / 2;
        width = Assets.screenWidth - 2 * prevButton.getWidth() - content.topLeft.getWidth();
        int titleHeight = 0;
        // This runs before the height is worked out so the title is set at the new width and its
        // height is current. It runs again at the end, once top is final.
        updateTitle();
        titleHeight = titleLabel != null ? titleLabel.getHeight() : 0;
        height = Assets.screenHeight - 2 * prevButton.getWidth() - 3 * content.topLeft.getWidth() - titleHeight;
        if (maxHeight > 0 && height > maxHeight) {
            height = maxHeight;
        }
        top = titleHeight + prevButton.getHeight() + content.topLeft.getWidth();
        TextFont font = Assets.loadFont(fontStyle);
        lines = font.wrap(text, width);
        totalTextHeight = lines.size() * font.getHeight();
        // Text shorter than the panel shrinks the panel to fit and is centred on screen as one
        // page. Text of equal or greater height is split into pages.
        if (totalTextHeight < height) {
            height = totalTextHeight;
            linesPerPage = lines.size();
            pageCount = 1;
            top = Assets.centerY - height / 2;
        } else {
            // Pages round up. For example, 25 lines of 12-pixel text in a 130-pixel panel give 10
            // lines per page; 25 / 10 = 2, plus 1 for the remainder, makes 3 pages.
            linesPerPage = height / font.getHeight();
            pageCount = lines.size() / linesPerPage;
            if (lines.size() % linesPerPage != 0) {
                pageCount++;
            }
        }
        // Any relayout returns to the first page.
        pageIndex = 0;
        if (alignment == 32) {
            top = bottomY - height - content.topLeft.getWidth();
        }
        prevButton.setPosition(left - prevButton.getWidth() - 1,
                top + height / 2 - prevButton.getHeight() / 2);
        nextButton.setPosition(left + width + 1,
                top + height / 2 - nextButton.getHeight() / 2);
        // A button closer than three pixels to a screen edge is pulled three pixels inward.
        if (prevButton.getLeft() - 3 < 0) {
            prevButton.translate(3, 0);
        }
        if (nextButton.getLeft() + nextButton.getWidth() + 3 > Assets.screenWidth) {
            nextButton.translate(-3, 0);
        }
        content.setPosition(left, top);
        content.setWidth(width);
        content.setHeight(height);
        if (background != null) {
            background.left = 0;
            background.top = 0;
            background.width = Assets.screenWidth;
            background.height = Assets.screenHeight;
        }
        updateTitle();
        updateButtons();
    }

    /**
     * The new style takes effect at the next layout and paint, which both load the font by this
     * style.
     */
    final void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    @Override
    final void clearReferences() {
        // After this, the list cannot be painted or laid out again.
        lines = null;
        prevButton = null;
        nextButton = null;
        content = null;
        background = null;
    }

}
