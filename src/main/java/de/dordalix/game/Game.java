package de.dordalix.game;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * The park: the grid of entities on an isometric map, its lists and figures. Game.state is the
 * running one.
 */
public final class Game extends Widget {

    static final int tileWidth = 32, tileHeight = 16;
    static final int cellWidth = tileWidth / 4, cellHeight = tileHeight / 2;
    static final int stripWidth = tileWidth / 2, rowStep = tileHeight / 2;
    // Game's own events, besides 103, 111 and 127: hire and dismiss staff of the Pedestrian's kind.
    static final short HIRE = 112, DISMISS = 113;

    // The default park, row by row: E empty, . grass, # road, a-f wall of type 0-5, A-D door of
    // type 0-3, K key tile, - covered by the 2x2 tile at its left or above.
    private static final String[] DEFAULT_MAP = {
            "EEEEEEEEEEEEEEEEEEEE",
            "E.........#........E",
            "E.A-.B-C-.#K-D-....E",
            "E.--.----.#----....E",
            "E################..E",
            "E.aaaaa...#bbbbb#..E",
            "E.aaaaa...#bbbbb#..E",
            "E.aaaaa...#bbbbb#..E",
            "E.aaaaa...#bbbbb#..E",
            "E.aaaaa...#bbbbb#..E",
            "E##################E",
            "E.dddddd..#fffff...E",
            "E.dddddd..#fffff...E",
            "E.dddddd..#fffff...E",
            "E.dddddd..#fffff...E",
            "E.dddddd..#fffff...E",
            "E.dddddd..#........E",
            "E.........#........E",
            "E.........#........E",
            "EEEEEEEEEEEEEEEEEEEE" };
    // Stalls of the default park: x, y, level.
    private static final int[][] DEFAULT_STALLS = { { 8, 9, 0 }, { 9, 5, 1 }, { 17, 8, 2 }, { 9, 12, 0 } };
    // Creature kinds of the default park. Each takes the first free wall that it eats, in row order:
    // ape and bird the meadow, dugong and elephant the forest, hog and snake the water, sloth the ice.
    private static final byte[] DEFAULT_CREATURES = { 1, 2, 5, 16, 15, 9, 11 };
    private static final byte[] DEFAULT_WALKERS = { 0, 1, 2, 3, 0, 1, 4, 4, 5, 6 };
    // Grid steps of the eight directions, a counter-clockwise eighth of a turn apart on screen.
    private static final int[][] DIRECTIONS = { { 1, 0 }, { 1, -1 }, { 0, -1 }, { -1, -1 }, { -1, 0 }, { -1, 1 },
            { 0, 1 }, { 1, 1 } };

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
    int protestCount, playfulCount, hungryCount, requestCount, doorUses;
    int entranceBubbles, viewingBubbles, boxOfficeBubbles, lowHappinessBubbles, lowCleanlinessBubbles, exitBubbles, chatBubbles;
    float happiness, cleanliness, safety;

    Sprite bubbleSprite, effectSprite, arenaSprite, linkSprite;
    final Sprite[] dishSprites = new Sprite[6];
    ValueField playfield;
    Level level;
    Player player;

    // The selected cell, and the panel (Dialog or ItemShop) open over the park.
    int selectedX, selectedY;
    ScrollPanel panel;
    private final TextWidget nameBox = new TextWidget();
    private final NumberWidget walkerCount = new NumberWidget(0);
    private final int[] samples = new int[30];
    private final GraphView history = new GraphView(0, 0, samples);
    private final Slot leftSlot = new Slot(Assets.loadSprite(Assets.buttonImage), 0);
    private final Slot rightSlot = new Slot(Assets.loadSprite(Assets.buttonImage), 2);
    private int ticks;
    private String shownName;

    Game(Level level, Player player) {
        state = this;
        this.level = level;
        this.player = player;
        mode = 0;
        Assets.seed(level.seed);
        Entity.clearPool();
        Effect.clearPool();
        Road.active = Stack.active = Turret.active = WallBlock.showLinks = false;
        bubbleSprite = Assets.loadSprite(Assets.bubbleSpriteId);
        effectSprite = Assets.loadSprite(Assets.effectSpriteId);
        arenaSprite = Assets.loadSprite(Assets.arenaSpriteId);
        linkSprite = Assets.loadSprite(Assets.linkSpriteId);
        for (int i = 0; i < dishSprites.length; i++) dishSprites[i] = Assets.loadSprite(Assets.dishSpriteId + i);
        playfield = new ValueField(new Sprite(Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888), 1));
        for (int i = -1; i <= 3; i++) bubbleTypes.addElement(Byte.valueOf((byte) i));
        leftSlot.setPressAction(new Event((short) 7));
        rightSlot.setPressAction(new Event((short) 8));
    }

    /** Event 46: the default park on level 0 for a new player, shown. */
    static void newGame() {
        Vector saves = Assets.savedGames();
        int id = 0;
        for (int i = 0; i < saves.size(); i++) id = Math.max(id, ((Player) ((Object[]) saves.elementAt(i))[0]).id);
        Level level = new Level(0);
        level.seed = Assets.random(1000000);
        Game game = new Game(level, new Player(id + 1));
        game.setSize(DEFAULT_MAP[0].length(), DEFAULT_MAP.length);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                char c = DEFAULT_MAP[y].charAt(x);
                int code = c == 'E' ? 0 : c == '.' ? 1 : c == '#' ? 2 : c == 'K' ? 5 : c >= 'a' ? 4 : c >= 'A' ? 3 : -1;
                game.setCell(x, y, code, code == 4 ? c - 'a' : c - 'A');
            }
        }
        cursorX = 1;
        cursorY = 10;
        for (int[] stall : DEFAULT_STALLS) new Turret((byte) stall[2]).setPosition(stall[0], stall[1]);
        int[][] litter = { { 5, 10 }, { 10, 14 }, { 14, 4 } };
        for (int[] cell : litter) {
            Trigger trigger = new Trigger();
            trigger.charge = (byte) (1 + Assets.random(3));
            trigger.setPosition(cell[0], cell[1]);
        }
        Effect.obtain().setPosition(10, 17);
        for (byte kind : DEFAULT_CREATURES) new Creature(kind).setPosition(-1, -1);
        for (byte kind : DEFAULT_WALKERS) game.walkers(kind).addElement(new Pedestrian(kind));
        game.start();
    }

    /**
     * Event 48: the save of entry {Player, Level}, read in the order ReplayRecorder writes it, shown.
     * A save that cannot be read leaves the menu as it is.
     */
    static void load(Object[] entry) {
        Player player = (Player) entry[0];
        Level level = (Level) entry[1];
        byte[] data = Assets.load("s_" + player.id + "_" + level.number);
        if (data == null) return;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            level.seed = in.readInt();
            Game game = new Game(level, player);
            game.speed = in.readFloat();
            game.spawnRate = in.readFloat();
            game.lives = in.readInt();
            game.gravity = in.readFloat();
            game.wave = in.readInt();
            game.waveTimer = in.readInt();
            game.turn = in.readInt();
            game.fuel = in.readFloat();
            game.heat = in.readFloat();
            game.drag = in.readFloat();
            game.charge = in.readFloat();
            game.difficulty = in.readByte();
            game.finished = in.readBoolean();
            for (int i = 0; i < game.resources.length; i++) game.resources[i] = in.readInt();
            for (int i = 0; i < game.upgrades.length; i++) game.upgrades[i] = in.readInt();
            game.score = in.readInt();
            cursorX = in.readShort();
            cursorY = in.readShort();
            game.setSize(in.readShort(), in.readShort());
            int[] counts = new int[8];
            for (int i = 0; i < counts.length; i++) counts[i] = in.readShort();
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < columns; x++) {
                    int code = in.readByte();
                    game.setCell(x, y, code, code == 3 || code == 4 ? in.readByte() : 0);
                }
            }
            for (int i = 0; i < counts[0]; i++) {
                int x = in.readByte(), y = in.readByte();
                Turret turret = new Turret(in.readByte());
                turret.setPosition(x, y);
                turret.cooldown = in.readShort();
            }
            for (int i = 0; i < counts[1]; i++) {
                int x = in.readByte(), y = in.readByte();
                Creature creature = new Creature(in.readByte());
                creature.setPosition(x, y);
                creature.hunger = in.readShort();
            }
            for (int i = 0; i < counts[2] + counts[3] + counts[4] + counts[5]; i++) {
                int x = in.readByte(), y = in.readByte();
                Pedestrian walker = new Pedestrian(in.readByte());
                game.walkers(walker.kind).addElement(walker);
                // A walker that was on the map walks on from where it stood.
                if (x >= 0) {
                    walker.setPosition(x, y);
                    walker.state = 1;
                }
            }
            for (int i = 0; i < counts[6]; i++) {
                Trigger trigger = new Trigger();
                int x = in.readByte(), y = in.readByte();
                trigger.charge = in.readByte();
                trigger.setPosition(x, y);
            }
            for (int i = 0; i < counts[7]; i++) {
                int x = in.readByte(), y = in.readByte();
                Effect effect = Effect.obtain();
                effect.setPosition(x, y);
                effect.setDamage(in.readShort());
            }
            game.start();
        } catch (java.io.IOException e) {
            android.util.Log.w("Game", "load " + player.id + "_" + level.number, e);
        }
    }

    void setSize(int columns, int rows) {
        Game.columns = columns;
        Game.rows = rows;
        grid = new Entity[columns][rows];
    }

    /** Puts the tile of a save's code on cell (x, y); -1 is a cell of a 2x2 tile placed elsewhere. */
    void setCell(int x, int y, int code, int type) {
        switch (code) {
        case 0:
            new EmptyTile(x, y).setPosition(x, y);
            break;
        case 1:
            grid[x][y] = new Stack(x, y);
            break;
        case 2:
            new Road().setPosition(x, y);
            break;
        case 3:
            new DoorTile((byte) type).setPosition(x, y);
            break;
        case 4:
            new WallBlock((byte) type).setPosition(x, y);
            break;
        case 5:
            new KeyTile().setPosition(x, y);
            break;
        default:
            break;
        }
    }

    /** The list that holds walkers of this kind. */
    Vector walkers(int kind) {
        return kind == 4 ? walkersB : kind == 5 ? walkersC : kind == 6 ? walkersD : walkersA;
    }

    /** Joins every cell to its neighbours, selects the entrance and shows the park running. */
    void start() {
        // Twice: a road joins a gate only once the wall beside it has its link.
        for (int pass = 0; pass < 2; pass++) {
            for (int x = 0; x < columns; x++) {
                for (int y = 0; y < rows; y++) grid[x][y].activate();
            }
        }
        selectedX = cursorX;
        selectedY = cursorY;
        Assets.busy = true;
        Assets.canvas.show(this);
    }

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

    /** The cell under screen point (sx, sy), the projection run backwards, into screenPos. */
    static void screenToCell(int sx, int sy) {
        float a = (sx - mapX) / (float) tileWidth, b = (sy - mapY) / (float) tileHeight;
        screenPos.x = (int) Math.floor(a - b);
        screenPos.y = (int) Math.floor(a + b);
    }

    /** Queues a flat sprite centred on cell (x, y), under whoever stands on the cell. */
    static void drawFlat(Canvas canvas, int spriteId, int x, int y) {
        Sprite sprite = Assets.loadSprite(spriteId);
        toPixel(x, y);
        int left = cellPixel.x - sprite.getWidth() / 2, top = cellPixel.y - sprite.getHeight() / 2;
        canvas.drawSprite(sprite, left, top, top, 0, 0);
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

    @Override
    void onTick() {
        if (!Assets.busy) return;
        Vector[] lists = { walls, creatures, turrets, effects, doors, walkersA, walkersB, walkersC, walkersD };
        for (Vector list : lists) {
            Object[] entities = list.toArray();
            for (int i = 0; i < entities.length; i++) ((Entity) entities[i]).tick();
        }
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) grid[x][y].deactivate();
        }
        for (int i = 0; i < removals.size(); i++) ((Entity) removals.elementAt(i)).occupy();
        removals.removeAllElements();
        rate();
        updateHud();
    }

    /** Happiness, cleanliness and safety from the park's lists. */
    void rate() {
        int placed = 0, fed = 0;
        for (int i = 0; i < creatures.size(); i++) {
            Creature creature = (Creature) creatures.elementAt(i);
            if (creature.gridX >= 0) {
                placed++;
                if (creature.hunger > 0) fed++;
            }
        }
        happiness = placed == 0 ? 1 : (float) fed / placed;
        cleanliness = wanderTiles.isEmpty() ? 1 : Math.max(0, 1 - (float) triggers.size() / wanderTiles.size());
        int open = 0;
        for (int i = 0; i < linkedWalls.size(); i++) {
            if (!((WallBlock) linkedWalls.elementAt(i)).link.blocked) open++;
        }
        safety = linkedWalls.isEmpty() ? 1 : (float) open / linkedWalls.size();
    }

    /** Walkers on the map now. */
    int walkersInPark() {
        int count = 0;
        Vector[] lists = { walkersA, walkersB, walkersC, walkersD };
        for (Vector list : lists) {
            for (int i = 0; i < list.size(); i++) {
                if (((Entity) list.elementAt(i)).gridX >= 0) count++;
            }
        }
        return count;
    }

    private void updateHud() {
        String name = top(selectedX, selectedY).getName();
        if (!name.equals(shownName)) {
            shownName = name;
            nameBox.setText(name);
        }
        int count = walkersInPark();
        walkerCount.setNumber(count);
        // One sample a second.
        if (ticks++ % 20 == 0) {
            System.arraycopy(samples, 1, samples, 0, samples.length - 1);
            samples[samples.length - 1] = count;
            history.requestRepaint();
        }
    }

    /** What FIRE shows on cell (x, y): the effect on a road, else the cell's top entity. */
    static Entity top(int x, int y) {
        Entity cell = grid[x][y];
        return cell.isPressed() ? cell.getParent() : cell.getTop();
    }

    @Override
    void attach() {
        Assets.canvas.add(nameBox);
        Assets.canvas.add(walkerCount);
        Assets.canvas.add(history);
        Assets.canvas.add(leftSlot);
        Assets.canvas.add(rightSlot);
        takeKeys();
    }

    private void takeKeys() {
        Canvas canvas = Assets.canvas;
        canvas.main = canvas.upArrow = canvas.downArrow = canvas.left = canvas.right = canvas.leftArrow = canvas.rightArrow = this;
    }

    @Override
    void layout() {
        left = 0;
        top = 0;
        width = Assets.screenWidth;
        height = Assets.screenHeight;
        nameBox.setWidth(width);
        nameBox.setPosition(0, 0);
        int bar = leftSlot.getHeight();
        leftSlot.setPosition(0, height - bar);
        rightSlot.setPosition(width - rightSlot.getWidth(), height - bar);
        walkerCount.setPosition(leftSlot.getWidth() + 4, height - bar + (bar - walkerCount.getHeight()) / 2);
        history.setPosition(leftSlot.getWidth() + 40, height - bar + 2);
        history.setWidth(width - 2 * leftSlot.getWidth() - 44);
        history.setHeight(bar - 4);
        viewport.x = 0;
        viewport.y = nameBox.getHeight();
        viewport.width = width;
        viewport.height = height - bar - viewport.y;
        follow();
    }

    /** Centres the view on the selected cell. */
    private void follow() {
        mapX = viewport.x + viewport.width / 2 - (selectedX + selectedY + 1) * tileWidth / 2;
        mapY = viewport.y + viewport.height / 2 - (selectedY - selectedX) * tileHeight / 2;
        Assets.canvas.markDirty(viewport.x, viewport.y, viewport.width, viewport.height);
    }

    /** Moves the selection one step in direction base (an index of DIRECTIONS), turned by the controls. */
    void move(int base) {
        int[] step = DIRECTIONS[((base - Math.max(Assets.options.controls, 0)) % 8 + 8) % 8];
        select(selectedX + step[0], selectedY + step[1]);
    }

    /** Selects cell (x, y) when it is on the board. */
    void select(int x, int y) {
        if (x < 0 || y < 0 || x >= columns || y >= rows) return;
        selectedX = x;
        selectedY = y;
        follow();
        updateHud();
    }

    @Override
    void scrollUp() {
        move(2);
    }

    @Override
    void pageUp() {
        move(2);
    }

    @Override
    void scrollDown() {
        move(6);
    }

    @Override
    void pageDown() {
        move(6);
    }

    @Override
    void activateNext() {
        move(4);
    }

    @Override
    void activatePrev() {
        move(4);
    }

    @Override
    void activateCurrent() {
        move(0);
    }

    @Override
    void activateSelected() {
        move(0);
    }

    @Override
    boolean onPointerPressed(int x, int y) {
        if (mode != 0 || !viewport.intersects(x, y, 1, 1)) return false;
        screenToCell(x, y);
        select(screenPos.x, screenPos.y);
        return true;
    }

    /** FIRE: the dialog about the selected cell's top entity; staff can be hired and dismissed there. */
    @Override
    void fire() {
        Entity entity = top(selectedX, selectedY);
        String text = entity.getDescription();
        Event[] hire = null, dismiss = null;
        if (entity instanceof Pedestrian && ((Pedestrian) entity).kind >= 4) {
            text = text + "\n\n" + Strings.get(136) + ": " + ((Pedestrian) entity).countOfKind() + "\n" + Strings.get(137);
            hire = new Event[] { new Event(HIRE, entity) };
            dismiss = new Event[] { new Event(DISMISS, entity) };
        }
        open(new Dialog(entity.getName(), entity, text, hire, dismiss), 4);
    }

    /** Soft left: the shop of the level's stalls. */
    @Override
    void firePress() {
        open(new ItemShop(level), 3);
    }

    /** Soft right: save the park, then the main menu. */
    @Override
    void fireRelease() {
        Assets.canvas.add(new ReplayRecorder(new Event((short) 35)));
    }

    private void open(ScrollPanel panel, int panelMode) {
        this.panel = panel;
        mode = panelMode;
        Assets.canvas.add(panel);
    }

    private void close() {
        Assets.canvas.remove(panel);
        panel = null;
        mode = 0;
        takeKeys();
        Assets.canvas.markDirty(0, 0, Assets.screenWidth, Assets.screenHeight);
    }

    @Override
    void handleEvent(Event event) {
        switch (event.code) {
        case 103:
            // A bought stall stands on grass with nothing on it.
            Entity cell = grid[selectedX][selectedY];
            if (cell instanceof Stack && cell.isEmpty()) ((Entity) event.data).copy().setPosition(selectedX, selectedY);
            close();
            break;
        case 111:
        case 127:
            close();
            break;
        case HIRE:
            ((Pedestrian) event.data).spawn();
            break;
        case DISMISS:
            ((Pedestrian) event.data).despawnFirst();
            break;
        default:
            break;
        }
    }

    @Override
    void paint(Graphics g) {
        Canvas canvas = Assets.canvas;
        g.clipRect(viewport.x, viewport.y, viewport.width, viewport.height);
        Rect clip = g.clip;
        int count = viewport.width / stripWidth + 2;
        if (canvas.strips.length != count) {
            canvas.strips = new Vector[count];
            for (int i = 0; i < count; i++) canvas.strips[i] = new Vector();
        }
        canvas.originX = mapX + Math.floorDiv(viewport.x - mapX, stripWidth) * stripWidth;
        int reach = tallestSprite + tileHeight * 2;
        for (int x = columns - 1; x >= 0; x--) {
            for (int y = 0; y < rows; y++) {
                Entity cell = grid[x][y];
                // A 2x2 tile renders once, from its own cell.
                if (cell.gridX != x || cell.gridY != y) continue;
                tileToScreen(x, y);
                int boxLeft = screenPos.x, boxTop = screenPos.y - tileHeight;
                if (!DirtyRect.overlaps(boxLeft - tileWidth, boxTop - reach, tileWidth * 4, reach * 2, clip.left,
                        clip.top, clip.width(), clip.height())) continue;
                toPixel(x, y);
                cell.renderChildren(g, boxLeft, boxTop, canvas);
            }
        }
        canvas.flush(g);
        // The selected cell's outline.
        pointToScreen(selectedX, selectedY);
        int sx = screenPos.x, sy = screenPos.y;
        g.setColor(0xFFFF00);
        g.drawLine(sx, sy, sx + tileWidth / 2, sy - tileHeight / 2);
        g.drawLine(sx + tileWidth / 2, sy - tileHeight / 2, sx + tileWidth, sy);
        g.drawLine(sx + tileWidth, sy, sx + tileWidth / 2, sy + tileHeight / 2);
        g.drawLine(sx + tileWidth / 2, sy + tileHeight / 2, sx, sy);
    }
}
