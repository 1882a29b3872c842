/*
 * Runs the real GameActivity under Robolectric with native graphics, moving time by hand through
 * Play. It goes from the start screens to MainMenu and then through its panels with key presses
 * and taps. Each key or tap is followed by 100 ms of advance before any check. Private MainMenu
 * fields are read by reflection so panels can be compared with Assets.canvas.main, and pixels are
 * read from the drawn screen.
 */
package de.dordalix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** The main menu's jobs, through MainMenu as the program shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

    private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
            LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
            FIRE = KeyEvent.KEYCODE_DPAD_CENTER, MENU = KeyEvent.KEYCODE_MENU, BACK = KeyEvent.KEYCODE_BACK;

    private ActivityController<GameActivity> controller;
    private Activity activity;

    @Before
    public void toMainMenu() {
        // The Choreographer is paused so frame callbacks do not run by themselves; time moves only
        // when the test calls Play.advance.
        ShadowChoreographer.setPaused(true);
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        Play.advance(100);
        // Three taps at the upper middle of the screen get past the opening screens, and a help
        // screen, if one appears, is left with a tap near the bottom-left corner.
        for (int i = 0; i < 3; i++) tap(160, 100);
        if (Assets.canvas.shown instanceof HelpScreen) tap(10, 460);
        assertTrue(Assets.canvas.shown instanceof MainMenu);
    }

    private void tap(int x, int y) {
        Play.tap(activity, x, y);
        Play.advance(100);
    }

    private void key(int... codes) {
        for (int code : codes) {
            Play.key(activity, code);
            Play.advance(100);
        }
    }

    /**
     * field.get throws IllegalArgumentException if the shown object is not a MainMenu.
     */
    private Object menu(String name) throws Exception {
        java.lang.reflect.Field field = MainMenu.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(Assets.canvas.shown);
    }

    private int pixel(int x, int y) {
        return Play.screen(activity).getPixel(x, y) & 0xFFFFFF;
    }

    @Test
    public void settingsChangeSoundVolumeAndControlsAndStayForTheNextStart() throws Exception {
        // DOWN then FIRE opens the second main entry, the settings panel. The first FIRE there
        // turns sound off, which is expected to change the pixel at (36, 207).
        key(DOWN, FIRE);
        assertSame(menu("settingsPanel"), Assets.canvas.main);
        int before = pixel(36, 207);
        key(FIRE);
        assertFalse(Assets.options.soundEnabled);
        assertTrue(before != pixel(36, 207));
        key(DOWN, RIGHT);
        // Each RIGHT or LEFT moves the volume by 5 from 50: one RIGHT gives 55, and two LEFTs then
        // give 45.
        assertEquals(55, Assets.options.volume.get());
        key(LEFT, LEFT);
        assertEquals(45, Assets.options.volume.get());
        ProgressBar slider = (ProgressBar) menu("volumeSlider");
        // A tap at the slider's right end, just above its bottom, is expected to give a value of
        // at least 99 and store it in the options.
        tap(slider.getLeft() + slider.getWidth() - 1, slider.getTop() + slider.getHeight() - 4);
        assertTrue(String.valueOf(slider.value), slider.value >= 99);
        assertEquals(slider.value, Assets.options.volume.get());
        key(LEFT, LEFT, LEFT, LEFT);
        key(DOWN, FIRE);
        assertSame(menu("controlsPanel"), Assets.canvas.main);
        // In the controls panel, two DOWNs and FIRE choose scheme 4, and this also returns to the
        // main panel.
        key(DOWN, DOWN, FIRE);
        assertEquals(4, Assets.options.controls);
        assertSame(menu("mainPanel"), Assets.canvas.main);
        key(DOWN, FIRE, BACK);
        assertSame(menu("mainPanel"), Assets.canvas.main);
        int volume = Assets.options.volume.get();
        // A new activity is started to check that sound, volume and controls carry over to the
        // next start.
        start();
        assertFalse(Assets.options.soundEnabled);
        assertEquals(volume, Assets.options.volume.get());
        assertEquals(4, Assets.options.controls);
    }

    @Test
    public void helpPagesGoOnAndBackWithinTheirBoundsAndReturn() throws Exception {
        key(DOWN, DOWN, FIRE);
        PagedList help = (PagedList) menu("helpPage");
        assertSame(help, Assets.canvas.main);
        Label title = (Label) field(help, "titleLabel");
        // The title reads current page over total. UP on page 1 keeps it there, and two RIGHTs
        // stop at page 2 of 2.
        assertEquals("Help 1/2", field(title, "text"));
        key(UP);
        assertEquals("Help 1/2", field(title, "text"));
        key(RIGHT, RIGHT);
        assertEquals("Help 2/2", field(title, "text"));
        Slot previous = (Slot) field(help, "prevButton");
        tap(previous.getLeft() + 2, previous.getTop() + 2);
        assertEquals("Help 1/2", field(title, "text"));
        Slot next = (Slot) field(help, "nextButton");
        tap(next.getLeft() + 2, next.getTop() + 2);
        assertEquals("Help 2/2", field(title, "text"));
        // FIRE on the last help page returns to the main panel, and MENU from the help page does
        // the same.
        key(FIRE);
        assertSame(menu("mainPanel"), Assets.canvas.main);
        key(DOWN, DOWN, FIRE, MENU);
        assertSame(menu("mainPanel"), Assets.canvas.main);
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void optionsTextScrollsWithKeysAndArrowsAndReturns() throws Exception {
        key(DOWN, DOWN, DOWN, FIRE);
        ScrollPanel options = (ScrollPanel) menu("optionsPanel");
        assertSame(options, Assets.canvas.main);
        // In the frame that every panel of the menu shares: below the header.
        assertTrue(options.getTop() > ((Widget) menu("header")).getHeight());
        Widget text = (Widget) options.items.elementAt(0);
        Slot up = (Slot) field(options, "upButton");
        Slot down = (Slot) field(options, "downButton");
        int top = text.getTop();
        // At the top only the down arrow is enabled. One DOWN moves the text up and enables the up
        // arrow, and UP puts the text back exactly where it was.
        assertFalse(up.isEnabled());
        assertTrue(down.isEnabled());
        key(DOWN);
        assertTrue(text.getTop() < top);
        assertTrue(up.isEnabled());
        key(UP);
        assertEquals(top, text.getTop());
        // Holding DOWN for a second scrolls to the end through key repeat: the text's bottom meets
        // the panel's bottom and the down arrow turns off.
        Play.hold(activity, DOWN, 1000);
        Play.advance(100);
        assertFalse(down.isEnabled());
        assertEquals(options.getTop() + options.getHeight(), text.getTop() + text.getHeight());
        tap(up.getLeft() + 2, up.getTop() + 2);
        assertTrue(down.isEnabled());
        key(FIRE);
        assertSame(menu("mainPanel"), Assets.canvas.main);
    }

    @Test
    public void tappingAnItemSelectsAndFiresIt() throws Exception {
        ScrollPanel main = (ScrollPanel) menu("mainPanel");
        Widget settings = (Widget) main.items.elementAt(1);
        // A tap inside the second item both selects and fires it, opening settings without a FIRE
        // key.
        tap(settings.getLeft() + 30, settings.getTop() + 5);
        assertSame(menu("settingsPanel"), Assets.canvas.main);
    }

    @Test
    public void exitAsksThenQuitsOrReturns() {
        // BACK on the main menu brings up a ButtonBar and a second BACK closes it. The fifth entry
        // brings up the same question, and MENU there finishes the activity.
        key(BACK);
        assertTrue(Assets.canvas.shown instanceof ButtonBar);
        key(BACK);
        assertTrue(Assets.canvas.shown instanceof MainMenu);
        key(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertTrue(Assets.canvas.shown instanceof ButtonBar);
        key(MENU);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turnedScreenLaysOutTheMenuAgain() throws Exception {
        Play.turn(controller);
        Play.advance(100);
        // Turning the screen gives layoutMode 1, with the header against the right edge and the
        // main panel wholly to its left. Turning it back gives mode 0 and moves the header to x 0.
        assertEquals(1, Assets.layoutMode);
        Widget header = (Widget) menu("header");
        assertEquals(Assets.screenWidth - header.getWidth(), header.getLeft());
        ScrollPanel main = (ScrollPanel) menu("mainPanel");
        assertTrue(main.getLeft() + main.getWidth() <= header.getLeft());
        Play.turn(controller);
        Play.advance(100);
        assertEquals(0, Assets.layoutMode);
        assertEquals(0, header.getLeft());
    }
}
