/*
 * A timed splash screen in one of three looks, chosen by mode. Mode 0 shows two button sprites on
 * an orange background with a white footer strip, and mode 1 shows one button on white; in both,
 * every part carries the given event as its action and press action. Mode 2 builds a blue gradient
 * with sprite decorations and gives the event to the splash itself. attach puts the parts on the
 * canvas, hands over the input slots and starts the clock that onTick checks. layout sizes and
 * places the parts for the current screen.
 */
package de.dordalix.game;

public final class SplashScreen extends Widget {

    private ValueField primaryButton;
    private ValueField secondaryButton;

    private Layer background;
    private Layer footerPanel;
    private GradientPanel frame;

    private ValueField logo;
    private ValueField title;
    private ValueField subtitle;
    private ValueField caption;
    private ValueField tagline;
    private ValueField footnote;

    private ValueField emblem;

    private ValueField badgeOne;
    private ValueField badgeTwo;
    private ValueField badgeThree;
    private ValueField badgeFour;
    private ValueField badgeFive;
    private ValueField badgeSix;
    private ValueField badgeSeven;
    private ValueField badgeEight;

    /**
     * Stamped by attach; onTick measures the display time from it.
     */
    private long lastTime;
    private byte mode;

    public SplashScreen(byte mode, Event fire) {
        this.mode = mode;
        // Any mode other than 0, 1 or 2 builds no parts.
        if (mode == 0) {
            primaryButton = new ValueField(Assets.loadSprite(Assets.splashButtonA));
            secondaryButton = new ValueField(Assets.loadSprite(Assets.splashButtonB));
            background = new Layer(0, 0, Assets.screenWidth, Assets.screenHeight, 0xFE802B);
            // The footer strip is the button's height plus ten pixels, flush with the bottom of
            // the screen.
            footerPanel = new Layer(0, Assets.screenHeight - secondaryButton.getHeight() - 10,
                    Assets.screenWidth, secondaryButton.getHeight() + 10, 0xFFFFFF);
            primaryButton.setAction(fire);
            secondaryButton.setAction(fire);
            background.setAction(fire);
            footerPanel.setAction(fire);
            primaryButton.setPressAction(fire);
            secondaryButton.setPressAction(fire);
            background.setPressAction(fire);
            footerPanel.setPressAction(fire);
        } else if (mode == 1) {
            primaryButton = new ValueField(Assets.loadSprite(Assets.splashSingleButton));
            background = new Layer(0, 0, Assets.screenWidth, Assets.screenHeight, 0xFFFFFF);
            primaryButton.setAction(fire);
            background.setAction(fire);
            primaryButton.setPressAction(fire);
            background.setPressAction(fire);
        } else if (mode == 2) {
            int width = Assets.screenWidth;
            int height = Assets.screenHeight;
            int startColor = 0x1280C4;
            int endColor = 0x8CD6FA;
            frame = new GradientPanel(0, 0, width, height, startColor, endColor, (byte) 0);
            logo = new ValueField(Assets.loadSprite(Assets.splashLogo));
            title = new ValueField(Assets.loadSprite(Assets.splashTitle));
            subtitle = new ValueField(Assets.loadSprite(Assets.splashSubtitle));
            caption = new ValueField(Assets.loadSprite(Assets.splashCaption));
            tagline = new ValueField(Assets.loadSprite(Assets.splashTagline));
            footnote = new ValueField(Assets.loadSprite(Assets.splashFootnote));
            badgeOne = new ValueField(Assets.loadSprite(Assets.splashBadge1));
            badgeTwo = new ValueField(Assets.loadSprite(Assets.splashBadge2));
            emblem = new ValueField(Assets.loadSprite(Assets.splashEmblem));
            primaryButton = new ValueField(Assets.loadSprite(Assets.splashButton));
            badgeThree = new ValueField(Assets.loadSprite(Assets.splashBadge3));
            badgeFour = new ValueField(Assets.loadSprite(Assets.splashBadge4));
            badgeFive = new ValueField(Assets.loadSprite(Assets.splashBadge5));
            badgeSix = new ValueField(Assets.loadSprite(Assets.splashBadge3));
            badgeSeven = new ValueField(Assets.loadSprite(Assets.splashBadge4));
            badgeEight = new ValueField(Assets.loadSprite(Assets.splashBadge5));
            setAction(fire);
            setPressAction(fire);
        }
    }

    @Override
    void onTick() {
        if (mode == 0 || mode == 1) {
            // Once 3.5 seconds have passed since attach, an event with code 2 is posted on every
            // tick; nothing here resets the clock.
            if (System.currentTimeMillis() - lastTime > 3500L) {
                Assets.post(new Event((short) 2));
            }
        } else {
            // Mode 2 waits 5 seconds instead.
            if (System.currentTimeMillis() - lastTime > 5000L) {
                Assets.post(new Event((short) 2));
            }
        }
    }

    @Override
    void attach() {
        if (mode == 0 || mode == 1) {
            Assets.canvas.add(background);
            Assets.canvas.add(footerPanel);
            Assets.canvas.add(primaryButton);
            Assets.canvas.add(secondaryButton);
            // Main, left and right input go to the primary button in modes 0 and 1, but to the
            // splash itself in mode 2.
            Assets.canvas.main = primaryButton;
            Assets.canvas.leftArrow = primaryButton;
            Assets.canvas.rightArrow = primaryButton;
        } else {
            Assets.canvas.add(frame);
            Assets.canvas.add(emblem);
            Assets.canvas.add(logo);
            Assets.canvas.add(title);
            Assets.canvas.add(badgeOne);
            Assets.canvas.add(badgeTwo);
            Assets.canvas.add(subtitle);
            Assets.canvas.add(caption);
            Assets.canvas.add(badgeSeven);
            Assets.canvas.add(tagline);
            Assets.canvas.add(badgeFour);
            Assets.canvas.add(badgeEight);
            Assets.canvas.add(footnote);
            Assets.canvas.add(badgeThree);
            Assets.canvas.add(badgeFive);
            Assets.canvas.add(badgeSix);
            Assets.canvas.add(primaryButton);
            Assets.canvas.main = this;
            Assets.canvas.leftArrow = this;
            Assets.canvas.rightArrow = this;
        }
        // The timeout counts from here, when the splash is shown, not from construction.
        lastTime = System.currentTimeMillis();
    }

    @Override
    void layout() {
        width = Assets.screenWidth;
        height = Assets.screenHeight;
        if (mode == 0 || mode == 1) {
            background.setWidth(Assets.screenWidth);
            background.setHeight(Assets.screenHeight);
            primaryButton.centerInScreen();
            // Only mode 0 builds a footer and a second button, so mode 1 skips this block.
            if (footerPanel != null && secondaryButton != null) {
                footerPanel.setWidth(Assets.screenWidth);
                footerPanel.setHeight(secondaryButton.getHeight() + 10);
                footerPanel.setPosition(0, Assets.screenHeight - secondaryButton.getHeight() - 10);
                // The second button is parented to the footer strip only after the strip has its
                // final size and place.
                secondaryButton.setParent(footerPanel);
            }
        } else {
            frame.setWidth(Assets.screenWidth);
            frame.setHeight(Assets.screenHeight);
            // Each strip spans an odd number of steps; decorations are placed relative to the centre step
            int gridStep = logo.measure();
            // At least three cells, rounded up to an odd count so one cell sits exactly in the
            // middle. For example, a 240-pixel screen with a 50-pixel step gives 4, raised to 5,
            // so the strip is 250 wide and centred on screen.
            int cells = Math.max(width / gridStep, 3);
            cells = cells % 2 == 0 ? cells + 1 : cells;
            logo.setWidth(gridStep * cells);
            logo.setPosition(Assets.centerX - logo.getWidth() / 2, 0);
            // This is the left edge of the middle cell. gridStep / 2 is integer division, so a
            // step of 50 with centerX 120 gives 95.
            float baseX = Assets.centerX - gridStep / 2;
            float baseY = logo.getTop();
            // These locals shadow the width and height fields from here on, which is why the title
            // strip below reads this.width and this.height.
            float width = gridStep;
            float height = logo.getHeight();
            // Each decoration is centred on a point given as fractions of the middle cell's width
            // and the strip's height. For example, a 20-pixel emblem at 0.5 with base 95 and step
            // 50 lands at x = 95 + 25 − 10 = 110.
            emblem.setPosition((int) (baseX + width * 0.5f - emblem.getWidth() / 2), (int) (baseY + height * 0.5f - emblem.getHeight() / 2));
            // The button goes near the bottom of the top strip, at 93% of its height.
            primaryButton.setPosition((int) (baseX + width * 0.5f - primaryButton.getWidth() / 2), (int) (baseY + height * 0.93f - primaryButton.getHeight() / 2));
            gridStep = title.measure();
            cells = Math.max(this.width / gridStep, 3);
            cells = cells % 2 == 0 ? cells + 1 : cells;
            title.setWidth(gridStep * cells);
            // The title strip sits flush with the bottom of the screen, built with the same
            // odd-cell sizing as the top one.
            title.setPosition(Assets.centerX - title.getWidth() / 2, this.height - title.getHeight());
            baseX = Assets.centerX - gridStep / 2;
            baseY = title.getTop();
            width = gridStep;
            height = title.getHeight();
            subtitle.setPosition((int) (baseX + width * 0.5f - subtitle.getWidth() / 2), (int) (baseY + height * 0.37f - subtitle.getHeight() / 2));
            caption.setPosition((int) (baseX + width * 0.88f - caption.getWidth() / 2), (int) (baseY + height * 0.31f - caption.getHeight() / 2));
            tagline.setPosition((int) (baseX + width * 0.10f - tagline.getWidth() / 2), (int) (baseY + height * 0.70f - tagline.getHeight() / 2));
            footnote.setPosition((int) (baseX + width * 0.86f - footnote.getWidth() / 2), (int) (baseY + height * 0.66f - footnote.getHeight() / 2));
            badgeOne.setPosition((int) (baseX + width * 0.07f - badgeOne.getWidth() / 2), (int) (baseY + height * 0.53f - badgeOne.getHeight() / 2));
            badgeTwo.setPosition((int) (baseX + width * 0.16f - badgeTwo.getWidth() / 2), (int) (baseY + height * 0.43f - badgeTwo.getHeight() / 2));
            badgeThree.setPosition((int) (baseX + width * 0.92f - badgeThree.getWidth() / 2), (int) (baseY + height * 0.92f - badgeThree.getHeight() / 2));
            badgeFour.setPosition((int) (baseX + width * 0.88f - badgeFour.getWidth() / 2), (int) (baseY + height * 0.54f - badgeFour.getHeight() / 2));
            badgeFive.setPosition((int) (baseX + width * 0.50f - badgeFive.getWidth() / 2), (int) (baseY + height * 0.98f - badgeFive.getHeight() / 2));
            // Fractions at or beyond 0 and 1 put a decoration on the middle cell's edge or into a
            // neighbouring cell: 0.0 sits on the left edge, −0.13 lies left of the cell, and 1.3
            // lies right of it.
            badgeSix.setPosition((int) (baseX + width * 0.0f - badgeSix.getWidth() / 2), (int) (baseY + height * 0.94f - badgeSix.getHeight() / 2));
            badgeSeven.setPosition((int) (baseX - width * 0.13f - badgeSeven.getWidth() / 2), (int) (baseY + height * 0.72f - badgeSeven.getHeight() / 2));
            badgeEight.setPosition((int) (baseX + width * 1.3f - badgeEight.getWidth() / 2), (int) (baseY + height * 0.86f - badgeEight.getHeight() / 2));
        }
    }

    @Override
    void clearReferences() {
        primaryButton = null;
        secondaryButton = null;
        background = null;
        footerPanel = null;
        frame = null;
    }

}
