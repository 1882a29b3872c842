/*
 * Starts GameActivity on a paused frame clock and checks which screen Assets.canvas shows and what
 * colours sampled screen pixels have. The tests cover when the splash screens time out or are
 * skipped, how the help screen's choice lands in Assets.options.controls, and how the main menu
 * lists and highlights its items. Every tap or key goes through Play's helpers followed by 100 ms
 * of fake time, so each check sees the frame drawn after the input.
 */
package de.dordalix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** The start-up jobs, through GameActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private Activity activity;

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    private void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Play.advance(100);
    }

    private int pixel(int x, int y) {
        // Masks off alpha so only RGB is compared: 0xFFFE802B reads as 0xFE802B.
        return Play.screen(activity).getPixel(x, y) & 0xFFFFFF;
    }

    private void tap(int x, int y) {
        Play.tap(activity, x, y);
        Play.advance(100);
    }

    private void key(int code) {
        Play.key(activity, code);
        Play.advance(100);
    }

    private void toHelpScreen() {
        start();
        tap(160, 100);
        tap(160, 100);
        // choosingASchemeStoresItAndOpensTheMainMenu checks that these same three taps end on
        // MainMenu once a scheme is stored.
        tap(160, 200);
    }

    @Test
    public void splashScreensGiveWayInTurnAfterTheirTime() {
        start();
        // Fake time runs from 100 ms after launch: the first screen still shows at 3400 ms, gives
        // way by 3700, the second screen is checked at 7300, and HelpScreen arrives between 12000
        // and 12500.
        assertEquals(0xFE802B, pixel(160, 100));
        Play.advance(3300);
        assertEquals(0xFE802B, pixel(160, 100));
        Play.advance(300);
        assertEquals(0xFFFFFF, pixel(160, 100));
        Play.advance(3600);
        int blue = pixel(160, 200);
        // Needs the low byte above 0xC0 and the high byte below 0x80, and shows the colour in hex
        // on failure.
        assertTrue(Integer.toHexString(blue), (blue & 0xFF) > 0xC0 && (blue >> 16) < 0x80);
        Play.advance(4700);
        assertTrue(Assets.canvas.shown instanceof SplashScreen);
        Play.advance(500);
        assertTrue(Assets.canvas.shown instanceof HelpScreen);
    }

    @Test
    public void tapsAndFireSkipTheSplashScreens() {
        start();
        tap(160, 100);
        assertEquals(0xFFFFFF, pixel(160, 100));
        // A tap in the corner does not skip the second splash screen, but FIRE does.
        tap(10, 10);
        assertTrue(Assets.canvas.shown instanceof SplashScreen);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Assets.canvas.shown instanceof HelpScreen);
    }

    @Test
    public void choosingASchemeStoresItAndOpensTheMainMenu() {
        toHelpScreen();
        tap(100, 211);
        assertTrue(Assets.canvas.shown instanceof MainMenu);
        assertEquals(2, Assets.options.controls);
        start();
        tap(160, 100);
        tap(160, 100);
        tap(160, 200);
        assertTrue(Assets.canvas.shown instanceof MainMenu);
    }

    @Test
    public void fireChoosesTheSelectedScheme() {
        toHelpScreen();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Assets.canvas.shown instanceof MainMenu);
        assertEquals(2, Assets.options.controls);
    }

    @Test
    public void bottomLeftSlotSkipsToTheMainMenu() {
        toHelpScreen();
        // Skipping leaves controls at -1, where choosing a scheme stores 2.
        tap(10, 460);
        assertTrue(Assets.canvas.shown instanceof MainMenu);
        assertEquals(-1, Assets.options.controls);
    }

    @Test
    public void mainMenuShowsItsItemsAndMovesTheSelection() throws Exception {
        toHelpScreen();
        tap(10, 460);
        // Five items when no save exists; continueShowsOnlyWhenSavesExist gets six.
        assertEquals(5, items().size());
        int highlight = 0xF08C1E;
        // x 27 samples the first two rows, 24 px apart; the highlight colour moves down with DOWN
        // and back with UP.
        assertEquals(highlight, pixel(27, 187));
        assertTrue(pixel(27, 211) != highlight);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(highlight, pixel(27, 211));
        assertTrue(pixel(27, 187) != highlight);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(highlight, pixel(27, 187));
        // Both soft-key slots must differ from the pixel sampled at 160,400.
        assertTrue(pixel(28, 460) != pixel(160, 400)); // soft-key slots
        assertTrue(pixel(300, 460) != pixel(160, 400));
    }

    @Test
    public void continueShowsOnlyWhenSavesExist() throws Exception {
        toHelpScreen();
        // An empty file named like a save is enough for Continue to show, adding a sixth item.
        new File(activity.getFilesDir(), "s_1_1").createNewFile();
        tap(10, 460);
        assertEquals(6, items().size());
    }

    private java.util.Vector items() throws Exception {
        // mainPanel is private to MainMenu, so it is read by reflection.
        java.lang.reflect.Field panel = MainMenu.class.getDeclaredField("mainPanel");
        panel.setAccessible(true);
        return ((ScrollPanel) panel.get(Assets.canvas.shown)).items;
    }
}
