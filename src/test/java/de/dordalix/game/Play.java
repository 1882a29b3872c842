/*
 * Drives the manifest's launcher activity step by step under Robolectric and saves a PNG of its
 * decor view after launch and after each step. The choreographer is paused, so fake time moves
 * only when advance steps the main looper forward. play() splits the step list on commas, splits
 * each step on colons and passes it to turn, tap, hold or key. Other tests reuse the static
 * helpers advance, key, tap and screen on the same clock. Every step except WAIT and HOLD gets one
 * play.stepMs pause before its snapshot, so the drawn result of the input is what gets saved.
 */
package de.dordalix.game;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start: launches the manifest's launcher activity under Robolectric and plays the steps of
 * -Dplay.input (UP, DOWN, LEFT, RIGHT, FIRE, MENU, BACK, TAP:x:y, WAIT:ms, HOLD:key:ms, TURN), writing a screenshot
 * after each to target/screens/. Run as mvn test -Dtest=Play -Dplay.input="WAIT:4000,TAP:160:235".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    /**
     * Length of one advance slice in ms; a 40 ms wait runs as slices of 16, 16 and 8.
     */
    private static final int FRAME_MS = 16;

    @Test
    public void play() throws Exception {
        // An unset property gives "", which splits to one blank token that is skipped, so only the
        // start screen is saved.
        String input = System.getProperty("play.input", "");
        // Pause used before the start snapshot and after each tap, key or turn; 100 ms unless
        // play.stepMs is set.
        long stepMs = Long.getLong("play.stepMs", 100L);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Removes the screens of an earlier run so the folder holds only this run's numbered PNGs.
        for (File f : dir.listFiles()) f.delete();
        // With frames paused they fire only when advance moves the looper's clock, which makes
        // every run repeat the same timing.
        ShadowChoreographer.setPaused(true);

        Context context = RuntimeEnvironment.getApplication();
        // Looks up the launcher activity from the manifest, so no activity class is named here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // decor view is laid out before the first snapshot.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        Activity activity = controller.get();

        advance(stepMs);
        snap(activity, dir, 0, "start");
        int n = 1;
        for (String raw : input.split(",")) {
            String step = raw.trim();
            if (step.isEmpty()) continue;
            // "TAP:160:235" becomes [TAP, 160, 235]; a missing field throws
            // ArrayIndexOutOfBoundsException and a bad number throws NumberFormatException, ending
            // the run.
            String[] p = step.split(":");
            // Bare names such as UP fall to default, where keyCode rejects any name it does not
            // know.
            switch (p[0].toUpperCase()) {
            case "WAIT":
                advance(Long.parseLong(p[1]));
                break;
            case "HOLD":
                hold(activity, keyCode(p[1]), Long.parseLong(p[2]));
                break;
            case "TURN":
                turn(controller);
                advance(stepMs);
                break;
            case "TAP":
                tap(activity, Float.parseFloat(p[1]), Float.parseFloat(p[2]));
                advance(stepMs);
                break;
            default:
                key(activity, keyCode(p[0]));
                advance(stepMs);
                break;
            }
            // Each run of non-alphanumerics collapses to one underscore, so TAP:160:235 as the
            // second step is saved as 02-TAP_160_235.png.
            snap(activity, dir, n++, step.replaceAll("[^A-Za-z0-9]+", "_"));
        }
    }

    /** Turns the screen between portrait and landscape; the activity stays. */
    static void turn(ActivityController<? extends Activity> controller) {
        // Any orientation other than portrait, including undefined, is treated as landscape and
        // turned to portrait.
        boolean portrait = controller.get().getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_PORTRAIT;
        // The leading "+" changes only the orientation and keeps the other qualifiers;
        // configurationChange then hands the new configuration to the activity.
        RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
        controller.configurationChange();
    }

    /**
     * Matches the name case-insensitively; FIRE maps to the D-pad centre. This serves both bare
     * steps and HOLD's second field, so a typo such as UPP stops the run with "unknown step UPP".
     */
    static int keyCode(String name) {
        switch (name.toUpperCase()) {
        case "UP": return KeyEvent.KEYCODE_DPAD_UP;
        case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
        case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
        case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
        case "FIRE": return KeyEvent.KEYCODE_DPAD_CENTER;
        case "MENU": return KeyEvent.KEYCODE_MENU;
        case "BACK": return KeyEvent.KEYCODE_BACK;
        default: throw new IllegalArgumentException("unknown step " + name);
        }
    }

    static void key(Activity a, int code) {
        long t = SystemClock.uptimeMillis();
        // Down and up share one down time; the up is stamped 20 ms later, but no time passes
        // between the two dispatches.
        a.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        a.dispatchKeyEvent(new KeyEvent(t, t + 20, KeyEvent.ACTION_UP, code, 0));
    }

    /** The key stays down for ms on the game's clock. */
    static void hold(Activity a, int code, long ms) {
        // Unlike key, fake time runs between down and up, so frames during ms see the key held;
        // the up carries the uptime reached after the wait.
        long t = SystemClock.uptimeMillis();
        a.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        advance(ms);
        a.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    }

    static void tap(Activity a, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // x and y are window pixels given to the activity's touch dispatch; as in key, the 20 ms
        // gap exists only in the event stamps.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Fake time in frame-sized slices, so each slice crosses at most one vsync. */
    static void advance(long ms) {
        // The last slice is the remainder; an ms of 0 or less runs no slice at all.
        for (long done = 0; done < ms; done += FRAME_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(FRAME_MS, ms - done)));
        }
    }

    static Bitmap screen(Activity a) {
        View root = a.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the decor view still has zero width or height.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        return b;
    }

    private static void snap(Activity a, File dir, int n, String name) throws IOException {
        File f = new File(dir, String.format("%02d-%s.png", n, name));
        try (OutputStream out = new FileOutputStream(f)) {
            screen(a).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Logs the fake uptime with each file so screens can be matched to the clock.
        System.out.println("step " + n + " t=" + SystemClock.uptimeMillis() + "ms " + name + " -> " + f);
    }
}
