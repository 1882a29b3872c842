/*
 * Checks the park's map rules on the default park built by Game.newGame, under Robolectric with
 * native graphics. The tests cover projection and its inverse, path finding under the static
 * flags, road tiles, board edges, deferred removal, strip drawing, input schemes, the shop, staff,
 * saving, doors, pools and ratings. Game.state and the flags are global, so each test starts a new
 * game and the flags are cleared afterwards.
 */
package de.dordalix.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules the map rests on, on the default park as event 46 builds it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkRulesTest {

    private Game game;

    @Before
    public void defaultPark() {
        Assets.canvas = new Canvas(RuntimeEnvironment.getApplication());
        Game.newGame();
        game = Game.state;
    }

    @After
    public void flagsDown() {
        // These static flags are switched on by some tests; clearing them keeps one test's
        // settings from changing paths in the next.
        Road.active = Stack.active = Turret.active = WallBlock.showLinks = false;
    }

    /**
     * getDeclaredField looks only at the owner's own class, so fields declared in a superclass are
     * not found.
     */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void projectionOfPointsCentresAndBoxesAndItsInverse() {
        Game.mapX = 100;
        Game.mapY = 50;
        // With the map origin at (100, 50), point (2, 3) is expected at (180, 58). toPixel gives
        // the cell's centre, 16 further right at (196, 58), and tileToScreen gives (180, 66), 8
        // lower.
        Game.pointToScreen(2, 3);
        assertEquals(180, Game.screenPos.x);
        assertEquals(58, Game.screenPos.y);
        Game.toPixel(2, 3);
        assertEquals(196, Game.cellPixel.x);
        assertEquals(58, Game.cellPixel.y);
        Game.tileToScreen(2, 3);
        assertEquals(180, Game.screenPos.x);
        assertEquals(66, Game.screenPos.y);
        // A point just inside each corner of cell (2, 3) maps back to it; one above its top corner lies
        // in the cell whose bottom corner that is.
        int[][] inside = { { 181, 58 }, { 211, 58 }, { 196, 51 }, { 196, 65 } };
        // screenToCell also writes its result into screenPos, so x and y here are cell
        // coordinates.
        for (int[] p : inside) {
            Game.screenToCell(p[0], p[1]);
            assertEquals(2, Game.screenPos.x);
            assertEquals(3, Game.screenPos.y);
        }
        Game.screenToCell(196, 49);
        assertEquals(3, Game.screenPos.x);
        assertEquals(2, Game.screenPos.y);
    }

    @Test
    public void findPathCrossesOnlyWhatTheFlagsOpen() {
        // With every flag down, not even a path from a cell to itself is found.
        assertNull(Game.findPath(1, 10, 1, 10));
        Road.active = true;
        // With roads open, a path from (1, 10) reaches (16, 4), and its target is that end cell.
        Path path = Game.findPath(1, 10, 16, 4);
        assertNotNull(path);
        assertEquals(16, path.target.x);
        assertEquals(4, path.target.y);
        // Roads alone reach no stall; grass and stalls open it, as for mechanics.
        assertNull(Game.findPath(1, 10, 8, 9));
        Stack.active = true;
        assertNull(Game.findPath(1, 10, 8, 9));
        Turret.active = true;
        // The stall at (8, 9) becomes reachable only once Turret.active is added; Stack.active
        // alone does not open it.
        assertNotNull(Game.findPath(1, 10, 8, 9));
        Stack.active = Turret.active = false;
        // Keepers: through a gate into the enclosure, never over its plain edge.
        assertNull(Game.findPath(1, 10, 4, 7));
        WallBlock.showLinks = true;
        path = Game.findPath(1, 10, 4, 7);
        boolean viaGate = false;
        // Walks the path cell by cell. Every wall cell with a nonzero wallMask that it crosses
        // must have a link, and at least one such cell must be crossed.
        for (path.advance(); path.next != null; path.advance()) {
            Entity cell = Game.entityAt(path.next.x, path.next.y);
            if (cell instanceof WallBlock && ((WallBlock) cell).wallMask != 0) {
                assertNotNull(((WallBlock) cell).link);
                viaGate = true;
            }
        }
        assertEquals(true, viaGate);
    }

    @Test
    public void roadsPickTheirTileFromTheirNeighbours() throws Exception {
        // Each case is a road cell and the tile sprite expected from its neighbours.
        int[][] cases = { { 10, 4, Assets.TILE_ALL }, { 16, 4, Assets.TILE_WEST_SOUTH },
                { 16, 10, Assets.TILE_NO_SOUTH }, { 12, 4, Assets.TILE_NO_NORTH }, { 1, 10, Assets.TILE_HORIZONTAL },
                { 10, 1, Assets.TILE_VERTICAL }, { 10, 12, Assets.TILE_NO_WEST } };
        for (int[] c : cases) {
            // The sprite is a private field read by reflection and compared by identity, so
            // loadSprite is expected to return the same object for the same id.
            assertSame(c[0] + "," + c[1], Assets.loadSprite(c[2]), field(Game.entityAt(c[0], c[1]), "sprite"));
        }
    }

    @Test
    public void wallsAndCreaturesAtTheBoardsEdgeLookOnlyAtCellsOnIt() {
        // The meadow reaches the left edge; fences of another kind run along the top row and the left column.
        for (int y = 5; y <= 9; y++) for (int x = 0; x <= 1; x++) game.setCell(x, y, 4, 0);
        for (int x = 2; x <= 4; x++) game.setCell(x, 0, 4, 1);
        for (int y = 2; y <= 4; y++) game.setCell(0, y, 4, 1);
        for (int x = 0; x < Game.columns; x++) for (int y = 0; y < Game.rows; y++) Game.grid[x][y].activate();
        // Fences along the top row and the left column must not join the linked walls.
        assertEquals(false, game.linkedWalls.contains(Game.entityAt(3, 0)));
        assertEquals(false, game.linkedWalls.contains(Game.entityAt(0, 3)));
        Assets.busy = true;
        for (int i = 0; i < 40; i++) game.onTick();
        // Its open run reaches column 1, and two cells past it lies the board's end: the roads above
        // and below are what it finds.
        Creature creature = new Creature((byte) 1);
        creature.setPosition(3, 7);
        assertEquals(true, creature.pickTarget() instanceof Road);
    }

    /** Counts its ticks; removes the other one during its own tick. */
    private static final class Marker extends Entity {
        final StringBuilder log;
        Marker other;

        Marker(StringBuilder log) {
            this.log = log;
        }

        @Override
        void tick() {
            log.append("tick ");
            if (other != null) Game.state.remove(other);
        }

        @Override
        void occupy() {
            log.append("occupy ");
        }
    }

    @Test
    public void removalsWaitUntilEveryEntityTicked() {
        StringBuilder log = new StringBuilder();
        Marker first = new Marker(log), second = new Marker(log);
        first.other = second;
        // effects holds only the two markers, so the log shows only their calls.
        game.effects.removeAllElements();
        game.effects.addElement(first);
        game.effects.addElement(second);
        Assets.busy = true;
        game.onTick();
        // The second marker is removed during the first one's tick but still ticks in that round,
        // and its occupy runs only after both have ticked. With other cleared, the next round
        // removes nothing.
        assertEquals("tick tick occupy ", log.toString());
        log.setLength(0);
        first.other = null;
        game.onTick();
        assertEquals("tick tick ", log.toString());
    }

    @Test
    public void stripsDrawBySortYThenBaseYAndClipToTheirStrip() {
        Canvas canvas = Assets.canvas;
        // Five empty strips starting at x 0. flush is expected to draw them all into the 80 by 60
        // bitmap and leave every strip empty.
        canvas.strips = new Vector[] { new Vector(), new Vector(), new Vector(), new Vector(), new Vector() };
        canvas.originX = 0;
        Sprite doors = Assets.loadSprite(Assets.doorSprite);
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        Graphics g = new Graphics(new android.graphics.Canvas(bitmap), 80, 60);
        // Queued nearer first: the farther one (smaller sortY) must still be under it.
        canvas.drawSprite(doors, 0, 0, 20, 1, 0);
        canvas.drawSprite(doors, 0, 0, 10, 0, 0);
        // Same sortY: the lower top (larger baseY) comes last.
        canvas.drawSprite(doors, 0, 10, 30, 3, 0);
        canvas.drawSprite(doors, 0, 8, 30, 2, 0);
        // Half a sprite: only the strip at x 48 to 63 shows it.
        canvas.addPart(doors, 30, 20, 40, 0, 0, 56);
        canvas.flush(g);
        // Each expected colour is the sprite that must end up on top at that pixel; 0 means
        // nothing was drawn there.
        assertEquals(0x9646B4, bitmap.getPixel(20, 30) & 0xFFFFFF);
        assertEquals(0x3C5AC8, bitmap.getPixel(20, 12) & 0xFFFFFF);
        assertEquals(0, bitmap.getPixel(40, 55));
        assertEquals(0xC83C3C, bitmap.getPixel(50, 55) & 0xFFFFFF);
        assertEquals(0, bitmap.getPixel(70, 55));
        for (Vector strip : canvas.strips) assertEquals(0, strip.size());
    }

    @Test
    public void aWalkerInADoorIsQueuedInTheDoorsStripsAlongItsFront() throws Exception {
        DoorTile door = (DoorTile) Game.entityAt(2, 2);
        Pedestrian walker = (Pedestrian) game.walkersA.elementAt(0);
        walker.setPosition(1, 4);
        walker.state = 5;
        walker.target = door;
        door.claim(walker);
        Canvas canvas = Assets.canvas;
        // One strip per stripWidth of screen, plus two. originX lies 64 strips left of mapX, and
        // column below is the door's strip counted from originX.
        canvas.strips = new Vector[Assets.screenWidth / Game.stripWidth + 2];
        for (int i = 0; i < canvas.strips.length; i++) canvas.strips[i] = new Vector();
        canvas.originX = Game.mapX - 64 * Game.stripWidth;
        walker.update(canvas);
        Game.pointToScreen(2, 2);
        int column = (Game.screenPos.x - canvas.originX) / Game.stripWidth, rowY = Game.screenPos.y + Game.rowStep;
        // The walker is expected in at most four strips from the door's column onwards, with
        // depths rowY, rowY + rowStep, rowY + rowStep and rowY, so the middle two sort deeper.
        int[] depth = { rowY, rowY + Game.rowStep, rowY + Game.rowStep, rowY };
        for (int i = 0; i < canvas.strips.length; i++) {
            int k = i - column;
            if (canvas.strips[i].isEmpty()) continue;
            assertEquals(true, k >= 0 && k < 4);
            assertEquals(depth[k], ((DrawItem) canvas.strips[i].elementAt(0)).sortY);
        }
    }

    @Test
    public void arrowsTurnWithTheControlScheme() {
        // Scheme: the step of UP, then of RIGHT.
        int[][] schemes = { { 0, 0, -1, 1, 0 }, { 2, 1, 0, 0, 1 }, { 4, 0, 1, -1, 0 }, { 5, -1, 1, -1, -1 },
                { 6, -1, 0, 0, -1 } };
        for (int[] scheme : schemes) {
            // Scheme 5, for example, moves UP from (9, 9) to (8, 10) and RIGHT to (8, 8).
            Assets.options.controls = (byte) scheme[0];
            game.select(9, 9);
            game.scrollUp();
            assertEquals("up " + scheme[0], 9 + scheme[1], game.selectedX);
            assertEquals("up " + scheme[0], 9 + scheme[2], game.selectedY);
            game.select(9, 9);
            game.activateCurrent();
            assertEquals("right " + scheme[0], 9 + scheme[3], game.selectedX);
            assertEquals("right " + scheme[0], 9 + scheme[4], game.selectedY);
        }
        // The selection stays on the board.
        game.select(0, 0);
        game.activateNext();
        assertEquals(0, game.selectedX);
    }

    @Test
    public void theShopStepsWithinItsListAndSellsOnlyOntoFreeGrass() throws Exception {
        ItemShop shop = new ItemShop(game.level);
        Assets.canvas.add(shop);
        shop.activateNext();
        // Stepping back from the first offer stays at 0 with the left button off. Three steps
        // forward stop at offer 2, the last one, where the right button turns off and the left one
        // on.
        assertEquals(0, field(shop, "offerIndex"));
        assertEquals(false, shop.leftButton.isEnabled());
        shop.activateCurrent();
        shop.activateCurrent();
        shop.activateCurrent();
        assertEquals(2, field(shop, "offerIndex"));
        assertEquals(false, shop.rightButton.isEnabled());
        assertEquals(true, shop.leftButton.isEnabled());
        Turret stall = new Turret((byte) 2);
        // Free grass takes it; the same cell again, a road, a wall and an empty border cell do not.
        int[][] cells = { { 1, 9 }, { 1, 9 }, { 1, 10 }, { 3, 7 }, { 0, 0 } };
        for (int[] cell : cells) {
            game.select(cell[0], cell[1]);
            game.handleEvent(new Event((short) 103, stall));
            // The count is 5 after every attempt: the first sale takes it from 4 to 5, and each
            // refused attempt leaves it at 5.
            assertEquals(5, game.turrets.size());
        }
        // The stall on (1, 9) keeps level 2, so the refused attempts did not replace it.
        assertEquals(2, ((Turret) Game.top(1, 9)).level);
    }

    @Test
    public void hireAndDismissChangeTheListOfTheirKind() {
        int[] sizes = { game.walkersB.size(), game.walkersC.size(), game.walkersD.size() };
        Vector[] lists = { game.walkersB, game.walkersC, game.walkersD };
        for (int kind = 4; kind <= 6; kind++) {
            // kind - 4 picks the list, so kinds 4, 5 and 6 map to walkersB, walkersC and walkersD.
            Vector list = lists[kind - 4];
            Pedestrian first = (Pedestrian) list.elementAt(0);
            game.handleEvent(new Event(Game.HIRE, first));
            assertEquals(sizes[kind - 4] + 1, list.size());
            assertEquals(kind, ((Pedestrian) list.lastElement()).kind);
            game.handleEvent(new Event(Game.DISMISS, list.lastElement()));
            assertEquals(sizes[kind - 4], list.size());
            // Hiring through a member adds one of the same kind at the end of the list. After the
            // dismissal the size is back to what it was, but the original first member is no
            // longer in the list.
            assertEquals(false, list.contains(first));
        }
        // walkersA is not touched and still holds 6.
        assertEquals(6, game.walkersA.size());
    }

    /** Saves Game.state through ReplayRecorder, tick by tick, and reads the file back. */
    private static byte[] save() {
        ReplayRecorder recorder = new ReplayRecorder(null);
        // The recorder is ticked rows + 4 times, and then the file named s_, the player id, _ and
        // the level number is read back.
        for (int i = 0; i < Game.rows + 4; i++) recorder.onTick();
        return Assets.load("s_" + Game.state.player.id + "_" + Game.state.level.number);
    }

    @Test
    public void aLoadedParkSavesToTheSameBytes() {
        Assets.busy = true;
        for (int i = 0; i < 300; i++) game.onTick();
        byte[] first = save();
        // Loading builds a new Game.state whose seed is the old one rounded down to a multiple of
        // 100, so 12345 becomes 12300. Saving that state must give the same bytes as before.
        Game.load(new Object[] { new Player(game.player.id), new Level(0) });
        assertNotSame(game, Game.state);
        assertEquals(game.level.seed / 100 * 100, Game.state.level.seed);
        assertArrayEquals(first, save());
    }

    @Test
    public void theListOfSavesLeavesOutOtherFiles() {
        // Only names made of s_, a number, _ and a number are expected in the list, so s_x_0,
        // save_1_2, s_1_2_3 and options are left out. The two that remain come with the higher
        // player id first.
        String[] files = { "s_3_0", "s_12_1", "s_x_0", "save_1_2", "s_1_2_3", "options" };
        for (String name : files) Assets.save(name, new byte[] { 0 });
        Vector list = Assets.savedGames();
        assertEquals(2, list.size());
        Object[] first = (Object[]) list.elementAt(0), second = (Object[]) list.elementAt(1);
        assertEquals(12, ((Player) first[0]).id);
        assertEquals(1, ((Level) first[1]).number);
        assertEquals(3, ((Player) second[0]).id);
        assertEquals(0, ((Level) second[1]).number);
    }

    @Test
    public void aDoorTakesOneWalkerAndLetsItOutAfter100To199Ticks() {
        DoorTile door = (DoorTile) Game.entityAt(2, 2);
        Pedestrian a = (Pedestrian) game.walkersA.elementAt(0), b = (Pedestrian) game.walkersA.elementAt(1);
        a.setPosition(1, 4);
        // While a holds the door, b can neither enter nor release it; only a's own release frees
        // the door.
        door.claim(a);
        assertEquals(false, door.canEnter(b));
        door.release(b);
        assertEquals(false, door.canEnter(b));
        door.release(a);
        assertEquals(true, door.canEnter(b));
        door.claim(a);
        a.target = door;
        a.state = 5;
        Assets.busy = true;
        int ticks = 0;
        // A walker off the board has gridX below 0. With a in state 5 and heading for the door, it
        // is expected to come out after 100 to 199 ticks, with the door then free for b.
        for (; a.gridX >= 0 && ticks < 300; ticks++) game.onTick();
        assertEquals(true, ticks >= 100 && ticks < 200);
        assertEquals(true, door.canEnter(b));
    }

    @Test
    public void pathsAreReusedAndAdvanceToTheirTarget() {
        Path path = Path.obtain();
        path.add(1, 2);
        path.add(1, 3);
        // next starts at the first point added, and target is the last. Each advance moves next
        // along until it becomes null. recycle clears target, and obtain hands out the recycled
        // path first and a new one after it.
        assertEquals(2, path.next.y);
        path.advance();
        assertEquals(3, path.next.y);
        assertSame(path.target, path.next);
        path.advance();
        assertNull(path.next);
        Path.recycle(path);
        assertNull(path.target);
        assertSame(path, Path.obtain());
        assertNotSame(path, Path.obtain());
    }

    @Test
    public void foodGoesBackToThePoolOnceWhenEaten() {
        Waypoint food = Waypoint.obtain();
        food.setPosition(4, 7);
        // Food on (4, 7) is the top child of its cell. Occupying it twice takes it off the cell
        // and adds it to the pool only once, so obtain returns it once and then a new one.
        assertSame(food, Game.entityAt(4, 7).getTop());
        food.occupy();
        food.occupy();
        assertSame(Game.entityAt(4, 7), Game.entityAt(4, 7).getTop());
        assertSame(food, Waypoint.obtain());
        assertNotSame(food, Waypoint.obtain());
    }

    @Test
    public void ratingsCountFedCreaturesLitterAndFreeGates() {
        game.rate();
        assertEquals(1f, game.happiness, 0);
        // Cleanliness is 1 - 3 / wanderTiles.size(); with 100 wander tiles that is 0.97.
        assertEquals(1 - 3f / game.wanderTiles.size(), game.cleanliness, 1e-6);
        assertEquals(1f, game.safety, 0);
        Creature fed = (Creature) game.creatures.elementAt(0), hungry = (Creature) game.creatures.elementAt(1);
        fed.setPosition(4, 7);
        hungry.setPosition(5, 7);
        hungry.hunger = 0;
        WallBlock gate = (WallBlock) game.linkedWalls.elementAt(0);
        gate.addChild(new Trigger());
        gate.tick();
        game.rate();
        // One of two creatures at zero hunger halves happiness to 0.5. A Trigger on the first
        // linked wall, followed by that wall's tick, lowers safety by 1 over the number of linked
        // walls.
        assertEquals(0.5f, game.happiness, 0);
        assertEquals(1 - 1f / game.linkedWalls.size(), game.safety, 1e-6);
    }

    @Test
    public void aWalkerOnATileThatRefusesItLeavesThePark() {
        Pedestrian visitor = (Pedestrian) game.walkersA.elementAt(0);
        visitor.setPosition(1, 9);
        // A visitor put at (1, 9) in state 1 is expected, after one tick, to be off the board with
        // gridX -1 and back in state 0.
        visitor.state = 1;
        Assets.busy = true;
        game.onTick();
        assertEquals(-1, visitor.gridX);
        assertEquals(0, visitor.state);
    }
}
