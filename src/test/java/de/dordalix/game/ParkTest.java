/*
 * Drives the game activity under Robolectric from launch to a freshly seeded park, then checks
 * that park's contents, its drawing, selection and dialogs, and how creatures, staff and visitors
 * behave as simulated time passes. The setup taps and keys through the start screens, fixes the
 * seed, starts a new game and keeps the resulting Game.state for the tests. Time moves only
 * through Play.advance: tap and key each add 100 ms after their input, and ticks counts 50 ms per
 * tick. Much of the game's state is static on Game, such as cursorX, viewport and cellPixel.
 * Game.toPixel and Game.pointToScreen write cellPixel and screenPos, so a read has to follow the
 * call that filled it.
 */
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
        // While paused, the choreographer runs frame callbacks only as the clock moves, so frames
        // happen only where a test advances time.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Play.advance(100);
        // Three taps at the same point, each followed by 100 ms, step from the program's start
        // toward the main menu.
        for (int i = 0; i < 3; i++) tap(160, 100);
        // If a help screen appears, the tap at the bottom-left corner closes it so that the
        // following key press reaches the menu.
        if (Assets.canvas.shown instanceof HelpScreen) tap(10, 460);
        // The same park every run: its seed is drawn from this.
        Assets.seed(7);
        // The seed must be set before this press, because the press starts the new game and builds
        // its park.
        Play.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Play.advance(100);
        game = Game.state;
        // Fails early unless the new game is what the canvas shows, so every test starts on the
        // playfield.
        assertSame(game, Assets.canvas.shown);
    }

    private void tap(int x, int y) {
        Play.tap(activity, x, y);
        Play.advance(100);
    }

    /**
     * One tick is counted as 50 ms, so ticks(40) advances the clock by 2000 ms.
     */
    static void ticks(int n) {
        Play.advance(50L * n);
    }

    private void key(int... codes) {
        for (int code : codes) {
            Play.key(activity, code);
            Play.advance(100);
        }
    }

    /** Taps toward cell (x, y) until it is selected, with no tick between the taps. */
    private void tapCell(int x, int y) {
        // The tap is clamped into the viewport with a margin of 16 px across and 8 px down. An
        // off-screen cell is therefore approached by tapping at the viewport's edge. For example,
        // with a viewport at x 0 and 320 wide and a cell at pixel x 400, the tap lands at 304. The
        // loop stops after 10 taps even if the cell was never reached.
        for (int i = 0; i < 10 && (game.selectedX != x || game.selectedY != y); i++) {
            // The cell's pixel is recomputed on every pass, since a tap can move the view.
            Game.toPixel(x, y);
            DirtyRect view = Game.viewport;
            Play.tap(activity, Math.max(view.x + 16, Math.min(Game.cellPixel.x, view.x + view.width - 16)),
                    Math.max(view.y + 8, Math.min(Game.cellPixel.y, view.y + view.height - 8)));
        }
    }

    private int pixel(int x, int y) {
        // Drops the alpha byte so that colours compare as plain RGB.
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
        // Walls and doors are held as plain objects and cast to read their type bytes.
        for (Object wall : game.walls) wallTypes.add((int) ((WallBlock) wall).type);
        for (Object door : game.doors) doorTypes.add((int) ((DoorTile) door).type);
        assertTrue(wallTypes.size() >= 3);
        // Door types must be exactly 0 to 3, with no duplicates and no other values.
        assertEquals(Set.of(0, 1, 2, 3), doorTypes);
        assertTrue(Game.entityAt(11, 2) instanceof KeyTile);
        assertTrue(Game.entityAt(Game.cursorX, Game.cursorY) instanceof Road);
        assertEquals(4, game.turrets.size());
        assertEquals(3, game.triggers.size());
        assertEquals(1, game.effects.size());
        // The later tests use walkersB as keepers, walkersC as cleaners and walkersD as mechanics.
        // Here each of those lists starts with a walker of kind 4, 5 and 6 respectively.
        assertEquals(7, game.creatures.size());
        for (Object walker : game.walkersA) assertTrue(((Pedestrian) walker).kind <= 3);
        assertEquals(4, ((Pedestrian) game.walkersB.elementAt(0)).kind);
        assertEquals(5, ((Pedestrian) game.walkersC.elementAt(0)).kind);
        assertEquals(6, ((Pedestrian) game.walkersD.elementAt(0)).kind);
        // The view starts on the entrance; its door, key tile, stall and litter show on the map.
        Game.toPixel(Game.cursorX, Game.cursorY);
        // The entrance cell sits on the viewport's vertical centre line.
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

    /** Where the creatures or walkers of a list stand. */
    private static String places(java.util.Vector list) {
        StringBuilder places = new StringBuilder();
        for (Object e : list) {
            Vec2 p = e instanceof Creature ? ((Creature) e).position : ((Pedestrian) e).position;
            places.append(p.x).append(',').append(p.y).append(' ');
        }
        return places.toString();
    }

    @Test
    public void theParkRunsAndDrawsOnlyWithinTheMap() {
        ticks(300);
        // The snapshot is taken after 300 ticks, once walkers have entered the park.
        String before = places(game.creatures) + places(game.walkersA);
        assertTrue(game.walkersInPark() > 0);
        ticks(100);
        assertNotEquals(before, places(game.creatures) + places(game.walkersA));
        // Nothing but the name box's black, white and grey text above the map.
        for (int px = 0; px < Assets.screenWidth; px++) {
            for (int py = 0; py < Game.viewport.y; py++) {
                int c = pixel(px, py);
                // A pixel passes only if all three channels are equal. For example, 0x808080
                // passes and 0x808081 fails. The hex value is the failure message.
                assertTrue(Integer.toHexString(c), (c >> 16) == (c & 0xFF) && (c >> 16) == ((c >> 8) & 0xFF));
            }
        }
        Effect effect = (Effect) game.effects.elementAt(0);
        // The cell at (10, 17) reads as pressed while the park's single effect exists. After 1150
        // ticks the effect has gone, the cell is released and the effect's gridX is -1.
        assertTrue(Game.entityAt(10, 17).isPressed());
        ticks(1150);
        assertTrue(game.effects.isEmpty());
        assertFalse(Game.entityAt(10, 17).isPressed());
        assertEquals(-1, effect.gridX);
    }

    @Test
    public void arrowsAndTapsMoveTheSelectionWhichTheViewFollows() {
        assertEquals(Game.cursorX, game.selectedX);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(Game.cursorY - 1, game.selectedY);
        Game.toPixel(game.selectedX, game.selectedY);
        // After the move, the view is recentred on the new selection in both directions.
        assertEquals(Game.viewport.x + Game.viewport.width / 2, Game.cellPixel.x);
        assertEquals(Game.viewport.y + Game.viewport.height / 2, Game.cellPixel.y);
        key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, game.selectedX);
        Game.toPixel(2, 8);
        // A tap 5 px right and 2 px down of a cell's centre still selects that cell.
        tap(Game.cellPixel.x + 5, Game.cellPixel.y + 2);
        assertEquals(2, game.selectedX);
        assertEquals(8, game.selectedY);
        assertEquals(Strings.get(39), field(field(field(game, "nameBox"), "label"), "text"));
        // The outline of the selected cell at the screen's centre of the map.
        Game.pointToScreen(game.selectedX, game.selectedY);
        boolean outlined = false;
        for (int dy = -2; dy <= 2; dy++) {
            int c = pixel(Game.screenPos.x + 8, Game.screenPos.y - 4 + dy);
            // Five pixels in a vertical strip are sampled for a yellow: red and green above 0xC0,
            // blue below 0x40. For example, 0xFFE020 counts as outlined.
            outlined |= (c >> 16) > 0xC0 && ((c >> 8) & 0xFF) > 0xC0 && (c & 0xFF) < 0x40;
        }
        assertTrue(outlined);
    }

    /**
     * Turns reflection failures into AssertionError, so callers, lambdas included, need no
     * checked-exception handling.
     */
    static Object field(Object owner, String name) {
        try {
            return ParkRulesTest.field(owner, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void fireShowsTheTopEntityAndFireOrASoftKeyClosesIt() {
        tapCell(10, 17);
        // No time is advanced after this press, yet the dialog and mode 4 are already set when
        // checked.
        Play.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(game.panel instanceof Dialog);
        assertEquals(4, Game.mode);
        assertEquals(Strings.get(128), field(game.panel.title, "text"));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // A second fire press closes the dialog and returns the game to mode 0.
        assertEquals(null, game.panel);
        assertEquals(0, Game.mode);
        assertSame(game, Assets.canvas.main);
        // A road's preview is its tile, drawn into the shared playfield.
        tapCell(1, 10);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Strings.get(29), field(game.panel.title, "text"));
        Sprite preview = (Sprite) field(game.playfield, "sprite");
        android.graphics.Bitmap bitmap = (android.graphics.Bitmap) field(preview, "bitmap");
        // The preview bitmap is sampled at (48, 32) for the road tile's grey.
        assertEquals(0x8A8A8A, bitmap.getPixel(48, 32) & 0xFFFFFF);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(null, game.panel);
    }

    @Test
    public void theStaffDialogHiresAndDismissesOfItsKind() {
        Pedestrian mechanic = (Pedestrian) game.walkersD.elementAt(0);
        // Waits up to 3000 ticks until the mechanic is on the grid and topmost at its cell, so
        // that the tap and fire select the mechanic rather than whatever lies beneath.
        for (int i = 0; i < 3000 && !(mechanic.gridX >= 0 && Game.top(mechanic.gridX, mechanic.gridY) == mechanic); i++) ticks(1);
        tapCell(mechanic.gridX, mechanic.gridY);
        Play.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        String text = (String) field(field(game.panel, "textLabel"), "text");
        // The dialog's text ends with the staff count line, which reads 1 before hiring.
        assertTrue(text, text.endsWith(Strings.get(136) + ": 1\n" + Strings.get(137)));
        // Fire hires one more of the same kind, appending it to walkersD.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, game.walkersD.size());
        assertEquals(2, game.walkersB.size());
        Pedestrian hired = (Pedestrian) game.walkersD.elementAt(1);
        // The hired mechanic starts off the grid, with gridX below 0, and gets up to 400 ticks to
        // come on.
        for (int i = 0; i < 400 && hired.gridX < 0; i++) ticks(1);
        assertTrue(hired.gridX >= 0);
        for (int i = 0; i < 3000 && !(mechanic.gridX >= 0 && Game.top(mechanic.gridX, mechanic.gridY) == mechanic); i++) ticks(1);
        tapCell(mechanic.gridX, mechanic.gridY);
        Play.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Back dismisses the selected mechanic: it leaves walkersD, which leaves the hired one at
        // index 0, and its gridX becomes -1.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(1, game.walkersD.size());
        assertSame(hired, game.walkersD.elementAt(0));
        assertEquals(-1, mechanic.gridX);
    }

    @Test
    public void theShopSellsAStallOntoTheSelectedGrassAndHoldsTheCreatures() {
        key(KeyEvent.KEYCODE_DPAD_UP);
        // With the selection one cell up, the bottom-left tap opens the shop in mode 3.
        tap(10, 460);
        assertTrue(game.panel instanceof ItemShop);
        assertEquals(3, Game.mode);
        // Three moves right and one back left choose the item; fire buys it and closes the shop.
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(null, game.panel);
        Turret stall = (Turret) game.turrets.lastElement();
        assertEquals(5, game.turrets.size());
        assertEquals(0, stall.level);
        // The new stall starts at level 0 and is the topmost entity at (1, 9).
        assertSame(stall, Game.top(1, 9));
        // While the shop is open the creatures stand; the right slot closes it and they go on.
        ticks(300);
        tap(10, 460);
        ticks(400);
        String still = places(game.creatures);
        ticks(200);
        // With the shop open, 200 further ticks leave every creature where it stood.
        assertEquals(still, places(game.creatures));
        // The bottom-right tap closes the shop, and the mode is back to 0.
        tap(310, 460);
        assertEquals(0, Game.mode);
        ticks(400);
        assertNotEquals(still, places(game.creatures));
        // A stall bought onto a taken cell goes nowhere.
        tap(10, 460);
        // The selection still holds the bought stall, so this purchase adds nothing and the count
        // stays at 5.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(5, game.turrets.size());
    }

    @Test
    public void theHudNamesTheSelectionAndCountsTheWalkers() {
        ticks(500);
        NumberWidget count = (NumberWidget) field(game, "walkerCount");
        // The HUD counter's private number must match the live walker count after 500 ticks.
        assertEquals(game.walkersInPark(), (int) (Integer) field(count, "number"));
        int[] samples = (int[]) field(game, "samples");
                // The first sample is 0 and the last is above 0, since walkers arrived after the
                // park opened.
                assertTrue(samples[0] == 0 && samples[samples.length - 1] > 0);
        tapCell(11, 8);
        // One tick lets the name box take up the new selection.
        ticks(1);
        assertEquals(Strings.get(41), field(field(field(game, "nameBox"), "label"), "text"));
    }

    /** Ticks one at a time until the condition holds, at most max ticks; true when it held. */
    static boolean until(int max, java.util.function.BooleanSupplier condition) {
        // The condition is checked before each tick and once more after the last, so max 0 still
        // checks once.
        for (int i = 0; i < max; i++) {
            if (condition.getAsBoolean()) return true;
            ticks(1);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void creaturesMoveIntoTheirWallsRoamGetHungryAndMindFlyers() {
        // Creatures start off the grid and are placed into walls over the first 40 ticks.
        for (Object c : game.creatures) assertEquals(-1, ((Creature) c).gridX);
        ticks(40);
        // Kind and the wall type that it takes in the default park.
        int[][] homes = { { 1, 0 }, { 2, 0 }, { 5, 1 }, { 16, 1 }, { 15, 3 }, { 9, 3 }, { 11, 5 } };
        String start = places(game.creatures);
        // For 400 ticks, each creature must stay on a wall of its own type while still changing
        // position.
        for (int t = 0; t < 400; t++) {
            for (int i = 0; i < homes.length; i++) {
                Creature creature = (Creature) game.creatures.elementAt(i);
                assertEquals(homes[i][0], creature.kind);
                WallBlock wall = (WallBlock) Game.entityAt(creature.gridX, creature.gridY);
                assertEquals(homes[i][1], wall.type);
            }
            ticks(1);
        }
        assertNotEquals(start, places(game.creatures));
        // The ape sees the bird beside it and protests; a dugong whose hunger runs out shows it.
        Creature ape = (Creature) game.creatures.elementAt(0), dugong = (Creature) game.creatures.elementAt(2);
        // Action 3 is asserted for the ape after these ticks, together with a positive protest
        // count.
        assertEquals(3, (byte) field(ape, "action"));
        assertTrue(game.protestCount > 0);
        // Hunger 1 is set rather than 0 so that it runs out within a tick or so; action 1 must
        // follow within 150 ticks.
        dugong.hunger = 1;
        assertTrue(until(150, () -> (byte) field(dugong, "action") == 1));
    }

    @Test
    public void keepersPutFoodDownAndTheCreatureEatsIt() {
        Creature[] fed = new Creature[1];
        assertTrue(until(4000, () -> {
            // If several creatures have prey, the last one in the list is kept.
            for (Object c : game.creatures) if (((Creature) c).prey != null) fed[0] = (Creature) c;
            return fed[0] != null;
        }));
        Waypoint food = fed[0].prey;
        WallBlock cell = (WallBlock) Game.entityAt(food.gridX, food.gridY);
        // The food lies in a wall cell whose mask is 0, and it is one of that cell's children.
        assertEquals(0, cell.wallMask);
        assertTrue(cell.children.contains(food));
        boolean keeperThere = false;
        // A keeper must be standing on the food's cell at the moment it is found.
        for (Object k : game.walkersB) keeperThere |= ((Pedestrian) k).gridX == food.gridX && ((Pedestrian) k).gridY == food.gridY;
        assertTrue(keeperThere);
        // Emptying the hunger makes the creature eat. Afterwards prey is cleared, hunger is above
        // 5000, the food is gone from the cell and the action is no longer 1.
        fed[0].hunger = 0;
        assertTrue(until(1500, () -> fed[0].prey == null));
        assertTrue(fed[0].hunger > 5000);
        assertFalse(cell.children != null && cell.children.contains(food));
        assertTrue((byte) field(fed[0], "action") != 1);
    }

    @Test
    public void cleanersPickUpTheLitter() {
        float dirty = game.cleanliness;
        Trigger litter = (Trigger) game.triggers.elementAt(0);
        Entity road = Game.entityAt(litter.gridX, litter.gridY);
        Pedestrian cleaner = (Pedestrian) game.walkersC.elementAt(0);
        // The coordinates are copied now, because the litter's gridX turns negative once it is
        // picked up.
        int x = litter.gridX, y = litter.gridY;
        assertTrue(until(6000, () -> litter.gridX < 0));
        assertEquals(x, cleaner.gridX);
        assertEquals(y, cleaner.gridY);
        assertFalse(game.triggers.contains(litter));
        assertTrue(game.cleanliness > dirty);
        // The road either has no children left or no longer holds this litter.
        assertTrue(road.isEmpty() || !((java.util.Vector) field(road, "children")).contains(litter));
    }

    @Test
    public void mechanicsRefillALowStallAndWalkOn() {
        Pedestrian mechanic = (Pedestrian) game.walkersD.elementAt(0);
        // Waits up to 4000 ticks for the mechanic's state 3; at that point it stands on its target
        // stall and the stall's cooldown is below its reloadTime.
        assertTrue(until(4000, () -> mechanic.state == 3));
        Turret stall = (Turret) mechanic.target;
        assertEquals(stall.gridX, mechanic.gridX);
        assertEquals(stall.gridY, mechanic.gridY);
        int low = stall.cooldown;
        assertTrue(low < stall.reloadTime);
        assertTrue(until(400, () -> mechanic.state != 3));
        // When state 3 ends, the cooldown is back at reloadTime within 20.
        assertEquals(stall.reloadTime, stall.cooldown, 20);
        assertTrue(stall.cooldown > low);
        int x = mechanic.gridX, y = mechanic.gridY;
        // The mechanic then leaves the stall's cell within 400 ticks.
        assertTrue(until(400, () -> mechanic.gridX != x || mechanic.gridY != y));
    }

    @Test
    public void visitorsComeInLookAtAnimalsUseTheDoorsAndComeBack() {
        Pedestrian first = (Pedestrian) game.walkersA.elementAt(0);
        assertTrue(until(1000, () -> first.gridX >= 0));
        // Visitors enter the grid at the cursor cell.
        assertEquals(Game.cursorX, first.gridX);
        assertEquals(Game.cursorY, first.gridY);
        // One stops to look at an animal with a talk bubble; one goes into a door.
        Pedestrian[] seen = new Pedestrian[2];
        byte[] talk = new byte[1];
        assertTrue(until(6000, () -> {
            for (Object w : game.walkersA) {
                Pedestrian p = (Pedestrian) w;
                // State 4 is a visitor stopped at an animal, whose bubble type is read at once.
                // State 5 is a visitor heading into its target door.
                if (p.state == 4 && seen[0] == null) {
                    seen[0] = p;
                    talk[0] = (byte) field(p, "bubbleType");
                }
                if (p.state == 5 && seen[1] == null) seen[1] = p;
            }
            return seen[0] != null && seen[1] != null;
        }));
        assertTrue(talk[0] == 4 || talk[0] == 5);
        Pedestrian inside = seen[1];
        DoorTile door = (DoorTile) inside.target;
        // While this visitor is at the door, canEnter refuses the first walker in walkersA.
        // findTarget for the visitor gives the cell it stands on.
        assertFalse(door.canEnter((Pedestrian) game.walkersA.elementAt(0)));
        assertTrue(door.findTarget(inside) == Game.entityAt(inside.gridX, inside.gridY));
        assertTrue(until(200, () -> inside.gridX < 0));
        // Once the visitor has left the grid, canEnter accepts it; it comes back out at the cursor
        // cell within 400 ticks.
        assertTrue(door.canEnter(inside));
        assertTrue(until(400, () -> inside.gridX >= 0));
        assertEquals(Game.cursorX, inside.gridX);
        assertEquals(Game.cursorY, inside.gridY);
    }

    @Test
    public void ratingsFollowTheParkAndTheVisitorsSayIt() {
        // After 800 ticks of normal running, no low-rating bubbles have been counted.
        ticks(800);
        assertEquals(0, game.lowCleanlinessBubbles);
        assertEquals(0, game.lowHappinessBubbles);
        for (int i = 0; i < 20; i++) {
            Road road = (Road) game.wanderTiles.elementAt(i);
            // Twenty litter triggers go onto the first 20 wander tiles, and every creature's
            // hunger is set to 0.
            new Trigger().setPosition(road.gridX, road.gridY);
        }
        for (Object c : game.creatures) ((Creature) c).hunger = 0;
        // With no keepers and no cleaners left, both stay low.
        Pedestrian keeper = (Pedestrian) game.walkersB.elementAt(0), cleaner = (Pedestrian) game.walkersC.elementAt(0);
        // DISMISS is sent twice with the same keeper object and once with the cleaner.
        game.handleEvent(new Event(Game.DISMISS, keeper));
        game.handleEvent(new Event(Game.DISMISS, keeper));
        game.handleEvent(new Event(Game.DISMISS, cleaner));
        // One tick lets cleanliness and happiness be recomputed before they are checked.
        ticks(1);
        assertTrue(game.cleanliness < 0.75f);
        assertTrue(game.happiness < 0.5f);
        // Visitors must voice both low ratings within 4000 ticks.
        assertTrue(until(4000, () -> game.lowCleanlinessBubbles > 0 && game.lowHappinessBubbles > 0));
    }
}
