/*
 * Checks saving, continuing and deleting a park through the real menus, driven by Play's key and
 * tap helpers on a paused frame clock. Each test begins in toMainMenu, which launches GameActivity
 * and steps through the start screens. ParkTest supplies the field reads and game ticks. snapshot
 * flattens the park state that the first test compares before saving and after loading, while
 * Assets' save, load and savedGames read the stored data directly to confirm what the menus did.
 */
package de.dordalix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import java.util.Vector;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** Saving, continuing and deleting a park, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {

    private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
            FIRE = KeyEvent.KEYCODE_DPAD_CENTER, BACK = KeyEvent.KEYCODE_BACK;

    private Activity activity;

    @Before
    public void toMainMenu() {
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Play.advance(100);
        // Three taps 100 ms apart pass the start screens; a HelpScreen still shown afterwards is
        // closed with FIRE, so both start paths end on MainMenu.
        for (int i = 0; i < 3; i++) {
            Play.tap(activity, 160, 100);
            Play.advance(100);
        }
        if (Assets.canvas.shown instanceof HelpScreen) key(FIRE);
        assertTrue(Assets.canvas.shown instanceof MainMenu);
    }

    private void key(int... codes) {
        // Each key gets 100 ms of fake time so the menu reacts before the next key arrives.
        for (int code : codes) {
            Play.key(activity, code);
            Play.advance(100);
        }
    }

    private static Object menu(String name) {
        // Reads a named field of the screen now shown, through ParkTest.
        return ParkTest.field(Assets.canvas.shown, name);
    }

    /** What a save keeps of a park that a tick does not change. */
    static String snapshot(Game game) {
        // The first line holds cursor, score and level number; then each grid row is one line,
        // where every cell is its class name's initial followed by a WallBlock's or DoorTile's
        // type, or 0 for other cells.
        StringBuilder s = new StringBuilder(Game.cursorX + "," + Game.cursorY + " " + game.score + " " + game.level.number + "\n");
        for (int y = 0; y < Game.rows; y++) {
            for (int x = 0; x < Game.columns; x++) {
                Entity cell = Game.grid[x][y];
                s.append(cell.getClass().getSimpleName().charAt(0)).append(cell instanceof WallBlock ? ((WallBlock) cell).type
                        : cell instanceof DoorTile ? ((DoorTile) cell).type : 0);
            }
            s.append('\n');
        }
        for (Object o : game.turrets) s.append("T").append(((Turret) o).gridX).append(',').append(((Turret) o).gridY)
                .append(',').append(((Turret) o).level).append(' ');
        for (Object o : game.creatures) s.append("C").append(((Creature) o).kind).append(' ');
        // Each of the four walker lists opens its own W line, so which list a walker sits in
        // changes the result.
        for (Vector list : new Vector[] { game.walkersA, game.walkersB, game.walkersC, game.walkersD }) {
            s.append("\nW");
            for (Object o : list) s.append(((Pedestrian) o).kind).append(' ');
        }
        for (Object o : game.triggers) s.append("L").append(((Trigger) o).gridX).append(',').append(((Trigger) o).gridY)
                .append(',').append(((Trigger) o).charge).append(' ');
        for (Object o : game.effects) s.append("E").append(((Effect) o).gridX).append(',').append(((Effect) o).gridY)
                .append(',').append(((Effect) o).damage).append(' ');
        return s.toString();
    }

    @Test
    public void theRightSoftKeySavesWithTheParkStillAndContinueLoadsIt() {
        key(FIRE);
        Game saved = Game.state;
        // Runs the park 400 ticks so it has moved on from its start before it is saved.
        ParkTest.ticks(400);
        // BACK is sent without advancing, and the save is then stepped one tick at a time.
        Play.key(activity, BACK);
        ReplayRecorder recorder = (ReplayRecorder) Assets.canvas.main;
        ProgressBar progress = (ProgressBar) ParkTest.field(recorder, "progress");
        int last = -1, steps = 0;
        // Runs at most 60 ticks while the saved game is still shown. progress must never fall, and
        // whenever it rises but is still below 100, Assets.busy must be false.
        while (Assets.canvas.shown == saved && steps++ < 60) {
            ParkTest.ticks(1);
            assertTrue(progress.value >= last);
            if (progress.value > last && progress.value < 100) assertFalse(Assets.busy);
            last = progress.value;
        }
        assertTrue(Assets.canvas.shown instanceof MainMenu);
        assertEquals(100, last);
        // The save is stored under "s_", the player id and "_0".
        assertTrue(Assets.load("s_" + saved.player.id + "_0") != null);
        // Continue lists it; yes loads it: the same park, running on.
        ScrollPanel main = (ScrollPanel) menu("mainPanel");
        // Once a save exists, Continue sits second in the main panel.
        assertSame(menu("continueItem"), main.items.elementAt(1));
        key(DOWN, FIRE);
        ScrollPanel levels = (ScrollPanel) menu("levelPanel");
        assertEquals(1, levels.items.size());
        assertEquals("Park 0", ParkTest.field(ParkTest.field(levels.items.elementAt(0), "labelText"), "text"));
        // The first FIRE picks Park 0 and the second answers yes.
        key(FIRE, FIRE);
        Game loaded = Game.state;
        assertNotSame(saved, loaded);
        assertSame(loaded, Assets.canvas.shown);
        assertEquals(saved.player.id, loaded.player.id);
        // The loaded park must be a new object whose flattened state matches the saved one.
        assertEquals(snapshot(saved), snapshot(loaded));
        assertSame(loaded, Assets.canvas.main);
        ParkTest.ticks(200);
        assertTrue(loaded.walkersInPark() > 0);
    }

    @Test
    public void noAsksAndConfirmingDeletesTheSaveUntilNoneIsLeft() {
        // One key in the s_ form and one that is not; savedGames must end at 0, so notes_1 is not
        // counted as a save.
        Assets.save("s_4_0", new byte[] { 1 });
        Assets.save("notes_1", new byte[] { 1 });
        // Restarts the activity so the main menu is rebuilt with Continue listed.
        activity.finish();
        toMainMenu();
        // DOWN and FIRE open Continue, FIRE picks the park, and DOWN with FIRE answers no, which
        // must show the confirm panel.
        key(DOWN, FIRE, FIRE, DOWN, FIRE);
        assertSame(menu("confirmPanel"), Assets.canvas.main);
        key(FIRE);
        assertNull(Assets.load("s_4_0"));
        ScrollPanel main = (ScrollPanel) menu("mainPanel");
        assertSame(main, Assets.canvas.main);
        // The panel drops Continue at once, and a fresh menu no longer creates the Continue item.
        assertFalse(main.items.contains(menu("continueItem")));
        toMainMenu();
        assertNull(menu("continueItem"));
        assertEquals(0, Assets.savedGames().size());
    }
}
