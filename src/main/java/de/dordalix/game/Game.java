package de.dordalix.game;

import android.graphics.Point;
import java.util.Vector;

/**
 * The park: the grid of entities on an isometric map, its lists and figures. Game.state is the
 * running one.
 */
public final class Game extends Widget {

    static final int tileWidth = 32, tileHeight = 16;
    static final int cellWidth = tileWidth / 4, cellHeight = tileHeight / 2;
    static final int stripWidth = tileWidth / 2, rowStep = tileHeight / 2;

    static Game state;
    static Entity[][] grid;
    static int columns, rows;
    static int cursorX, cursorY;
    // 0; 3 while the shop is open, 4 while a dialog is open.
    static int mode;
    static final DirtyRect viewport = new DirtyRect();
    static final Point screenPos = new Point(), cellPixel = new Point();
    // Screen point of grid point (0, 0).
    static int mapX, mapY;
    private static int tallestSprite;

    final Vector walls = new Vector(), linkedWalls = new Vector(), creatures = new Vector(), turrets = new Vector(),
            effects = new Vector(), triggers = new Vector(), doors = new Vector(), wanderTiles = new Vector(),
            walkersA = new Vector(), walkersB = new Vector(), walkersC = new Vector(), walkersD = new Vector(),
            bubbleTypes = new Vector();
    private final Vector removals = new Vector();

    float speed, spawnRate, gravity, fuel, heat, drag, charge;
    int lives, wave, waveTimer, turn, difficulty, score;
    boolean finished;
    final int[] resources = new int[6];
    final int[] upgrades = new int[7];
    int actionCountA, actionCountB, actionCountC, requestCount, doorUses;
    int count6, count7, count8, count9, count10, count11, count12;
    float happiness, cleanliness, safety;

    Sprite bubbleSprite, effectSprite, arenaSprite, linkSprite;
    final Sprite[] dishSprites = new Sprite[6];
    ValueField playfield;
    Level level;
    Player player;

    static Entity entityAt(int x, int y) {
        return x >= 0 && y >= 0 && x < columns && y < rows ? grid[x][y] : null;
    }

    /** Screen point of grid point (u, v) into screenPos. */
    static void pointToScreen(int u, int v) {
        screenPos.x = mapX + (u + v) * tileWidth / 2;
        screenPos.y = mapY + (v - u) * tileHeight / 2;
    }

    static void toScreen(Vec2 point, Point out) {
        out.x = (int) (mapX + (point.x + point.y) * tileWidth / 2);
        out.y = (int) (mapY + (point.y - point.x) * tileHeight / 2);
    }

    /** The centre of cell (x, y) on screen into cellPixel. */
    static void toPixel(int x, int y) {
        cellPixel.x = mapX + (x + y + 1) * tileWidth / 2;
        cellPixel.y = mapY + (y - x) * tileHeight / 2;
    }

    /** The left and bottom of the tile's box on screen into screenPos. */
    static void tileToScreen(int x, int y) {
        screenPos.x = mapX + (x + y) * tileWidth / 2;
        screenPos.y = mapY + (y - x) * tileHeight / 2 + tileHeight / 2;
    }

    static void registerSprite(Sprite sprite) {
        tallestSprite = Math.max(tallestSprite, sprite.getHeight());
    }

    static void invalidateCell(int x, int y) {
        tileToScreen(x, y);
        Assets.canvas.markDirty(screenPos.x, screenPos.y - tileHeight - tallestSprite, tileWidth,
                tileHeight + tallestSprite);
    }

    /** Breadth-first over active cells; null when there is none or start and end are the same. */
    static Path findPath(int x0, int y0, int x1, int y1) {
        if (x0 == x1 && y0 == y1) return null;
        int[] from = new int[columns * rows];
        java.util.Arrays.fill(from, -1);
        Vector open = new Vector();
        open.addElement(x0 * rows + y0);
        from[x0 * rows + y0] = x0 * rows + y0;
        for (int i = 0; i < open.size(); i++) {
            int cell = (Integer) open.elementAt(i);
            int x = cell / rows, y = cell % rows;
            if (x == x1 && y == y1) {
                Vector steps = new Vector();
                for (int c = cell; c != x0 * rows + y0; c = from[c]) steps.insertElementAt(c, 0);
                Path path = Path.obtain();
                for (int s = 0; s < steps.size(); s++) {
                    int step = (Integer) steps.elementAt(s);
                    path.add(step / rows, step % rows);
                }
                return path;
            }
            int[][] sides = { { x - 1, y }, { x + 1, y }, { x, y - 1 }, { x, y + 1 } };
            for (int[] side : sides) {
                Entity next = entityAt(side[0], side[1]);
                int index = side[0] * rows + side[1];
                if (next != null && from[index] < 0 && next.isActive()) {
                    from[index] = cell;
                    open.addElement(index);
                }
            }
        }
        return null;
    }

    /** Queues e; the tick takes it off the park after every entity has ticked. */
    void remove(Entity entity) {
        removals.addElement(entity);
    }
}
