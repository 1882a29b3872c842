package de.dordalix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** A new game's jobs, from the program's start through the main menu's New game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkTest {

    private Activity activity;
    private Game game;

    @Before
    public void newGame() {
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Play.advance(100);
        for (int i = 0; i < 3; i++) tap(160, 100);
        if (Assets.canvas.shown instanceof HelpScreen) tap(10, 460);
        Play.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Play.advance(100);
        game = Game.state;
        assertSame(game, Assets.canvas.shown);
    }

    private void tap(int x, int y) {
        Play.tap(activity, x, y);
        Play.advance(100);
    }

    static void ticks(int n) {
        Play.advance(50L * n);
    }

    private int pixel(int x, int y) {
        return Play.screen(activity).getPixel(x, y) & 0xFFFFFF;
    }

    /** The screen colour at the centre of cell (x, y), dy pixels up. */
    private int pixelOnCell(int x, int y, int dy) {
        Game.toPixel(x, y);
        return pixel(Game.cellPixel.x, Game.cellPixel.y - dy);
    }

    @Test
    public void newGameOpensTheDefaultParkWithItsPartsOnTheMap() {
        assertEquals(0, game.level.number);
        Set<Integer> wallTypes = new HashSet<>(), doorTypes = new HashSet<>();
        for (Object wall : game.walls) wallTypes.add((int) ((WallBlock) wall).type);
        for (Object door : game.doors) doorTypes.add((int) ((DoorTile) door).type);
        assertTrue(wallTypes.size() >= 3);
        assertEquals(Set.of(0, 1, 2, 3), doorTypes);
        assertTrue(Game.entityAt(11, 2) instanceof KeyTile);
        assertTrue(Game.entityAt(Game.cursorX, Game.cursorY) instanceof Road);
        assertEquals(4, game.turrets.size());
        assertEquals(3, game.triggers.size());
        assertEquals(1, game.effects.size());
        assertEquals(7, game.creatures.size());
        for (Object walker : game.walkersA) assertTrue(((Pedestrian) walker).kind <= 3);
        assertEquals(4, ((Pedestrian) game.walkersB.elementAt(0)).kind);
        assertEquals(5, ((Pedestrian) game.walkersC.elementAt(0)).kind);
        assertEquals(6, ((Pedestrian) game.walkersD.elementAt(0)).kind);
        // The view starts on the entrance; its door, key tile, stall and litter show on the map.
        Game.toPixel(Game.cursorX, Game.cursorY);
        assertEquals(Game.viewport.y + Game.viewport.height / 2, Game.cellPixel.y);
        assertEquals(0xC83C3C, pixelOnCell(2, 3, 8));
        assertEquals(0xDCBE28, pixelOnCell(11, 3, 8));
        assertEquals(0x6E5032, pixelOnCell(5, 10, 0));
        // The connection spreads from the entrance over the roads to the walls' gates.
        WallBlock gate = (WallBlock) Game.entityAt(3, 9);
        ticks(40);
        assertTrue(gate.connected && gate.link.bridged);
        for (Object road : game.wanderTiles) assertTrue(((Road) road).connected);
    }

    /** Where the creatures and walkers stand. */
    private String places() {
        StringBuilder places = new StringBuilder();
        for (Object c : game.creatures) places.append(((Creature) c).position.x).append(',').append(((Creature) c).position.y).append(' ');
        for (Object w : game.walkersA) places.append(((Pedestrian) w).position.x).append(',').append(((Pedestrian) w).position.y).append(' ');
        return places.toString();
    }

    @Test
    public void theParkRunsAndDrawsOnlyWithinTheMap() {
        ticks(300);
        String before = places();
        assertTrue(game.walkersInPark() > 0);
        ticks(100);
        assertNotEquals(before, places());
        // Nothing but the name box's black, white and grey text above the map.
        for (int px = 0; px < Assets.screenWidth; px++) {
            for (int py = 0; py < Game.viewport.y; py++) {
                int c = pixel(px, py);
                assertTrue(Integer.toHexString(c), (c >> 16) == (c & 0xFF) && (c >> 16) == ((c >> 8) & 0xFF));
            }
        }
        Effect effect = (Effect) game.effects.elementAt(0);
        assertTrue(Game.entityAt(10, 17).isPressed());
        ticks(1150);
        assertTrue(game.effects.isEmpty());
        assertFalse(Game.entityAt(10, 17).isPressed());
        assertEquals(-1, effect.gridX);
    }
}
