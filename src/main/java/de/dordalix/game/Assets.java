/*
 * Holds the game's shared static state and services: the screen size and centre, the Canvas that
 * events are posted to, a cache of sprites and fonts, a seeded random generator, the options, and
 * byte saves kept as files by key. canvas must be set before post, save, load, delete or
 * savedGames run, because each of them goes through it. Sprites and fonts are built only on first
 * request and then reused. Options restores its defaults, then reads its fields, under the key
 * "options".
 */
package de.dordalix.game;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.KeyEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared state of the game: screen size, the canvas, sprites, fonts, events, options and saves.
 */
public final class Assets {

    /**
     * Each sprite id indexes both FRAMES and the sprites cache, so every id passed to loadSprite
     * must be below FRAMES.length.
     */
    static final short backgroundImage = 0, buttonImage = 1, BUTTONS = 2, HEADER = 3, ICONS = 4, LOGO = 5,
            PAD = 6, SLIDER = 7, scrollSpriteId = 8, fontSprite = 9;
    static final short splashButtonA = 10, splashButtonB = 11, splashSingleButton = 12, splashLogo = 13,
            splashTitle = 14, splashSubtitle = 15, splashCaption = 16, splashTagline = 17, splashFootnote = 18,
            splashBadge1 = 19, splashBadge2 = 20, splashBadge3 = 21, splashBadge4 = 22, splashBadge5 = 23,
            splashEmblem = 24, splashButton = 25;
    static final short TILE_HORIZONTAL = 26, TILE_VERTICAL = 27, TILE_ALL = 28, TILE_NO_NORTH = 29,
            TILE_NO_SOUTH = 30, TILE_NO_EAST = 31, TILE_NO_WEST = 32, TILE_EAST_NORTH = 33,
            TILE_WEST_NORTH = 34, TILE_EAST_SOUTH = 35, TILE_WEST_SOUTH = 36;
    // Four grass tiles, grassSprite + 0..3.
    static final short grassSprite = 37;
    static final short PEDESTRIAN_SPRITE_0 = 41, PEDESTRIAN_SPRITE_1 = 42, PEDESTRIAN_SPRITE_2 = 43,
            PEDESTRIAN_SPRITE_BASE = 44, PEDESTRIAN_SPRITE_4 = 46, PEDESTRIAN_SPRITE_5 = 47,
            PEDESTRIAN_SPRITE_6 = 48;
    static final short creatureSprite0 = 49, creatureSprite1 = 50, creatureSprite2 = 51, creatureSprite3 = 52,
            creatureSprite4 = 53, creatureSprite5 = 54, creatureSprite6 = 55, creatureSprite7 = 56,
            creatureSprite8 = 57, creatureSprite9 = 58, creatureSprite10 = 59, creatureSprite11 = 60,
            creatureSprite12 = 61, creatureSprite13 = 62, creatureSprite14 = 63, creatureSprite15 = 64,
            creatureSprite16 = 65, creatureSprite17 = 66, creatureSprite18 = 67, creatureSprite19 = 68;
    static final short turretSprite0 = 69, turretSprite1 = 70, turretSprite2 = 71, turretSprite3 = 72,
            turretSprite4 = 73, turretSprite5 = 74, turretSprite6 = 75;
    // Four pieces per wall type, wallSpriteN + 0..3.
    static final short wallSprite0 = 76, wallSprite1 = 80, wallSprite2 = 84, wallSprite3 = 88,
            wallSprite4 = 92, wallSprite5 = 96;
    /**
     * dishSpriteId is a run of six: Game loads dishSpriteId + 0..5, which is ids 102 to 107, and
     * arenaSpriteId follows at 108.
     */
    static final short bubbleSpriteId = 100, effectSpriteId = 101, dishSpriteId = 102, arenaSpriteId = 108,
            linkSpriteId = 109;
    // Doors (a frame per type), the key tile, litter and food.
    static final short doorSprite = 110, keySprite = 111, litterSprite = 112, foodSprite = 113;

    // Frames side by side in each sprite's image, by id.
    private static final byte[] FRAMES = {
            1, 3, 1, 1, 11, 4, 9, 2, 4, 13,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1,
            12, 12, 12, 12, 12, 12, 12, 12,
            19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19,
            3, 3, 3, 3, 3, 3, 3,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            13, 5, 3, 3, 3, 3, 3, 3, 23, 2,
            4, 1, 1, 1 };

    static final int font = 0, fontBody = 1;

    /**
     * layoutMode is 1 only when width exceeds height; a square screen counts as 0.
     */
    static int screenWidth, screenHeight, centerX, centerY, layoutMode;
    static Canvas canvas;
    /**
     * Game.start sets busy, and Game.onTick does nothing while it is false.
     */
    static boolean busy;
    static boolean extrasEnabled = false;
    static final Options options = new Options();

    /**
     * Prebuilt key events carry the key code as data: Canvas.dispatch presses that key for code 3
     * and clears the held key for code 4.
     */
    static final Event upPress = new Event((short) 3, KeyEvent.KEYCODE_DPAD_UP),
            downPress = new Event((short) 3, KeyEvent.KEYCODE_DPAD_DOWN),
            leftPress = new Event((short) 3, KeyEvent.KEYCODE_DPAD_LEFT),
            rightPress = new Event((short) 3, KeyEvent.KEYCODE_DPAD_RIGHT),
            upRelease = new Event((short) 4, KeyEvent.KEYCODE_DPAD_UP),
            downRelease = new Event((short) 4, KeyEvent.KEYCODE_DPAD_DOWN),
            leftRelease = new Event((short) 4, KeyEvent.KEYCODE_DPAD_LEFT),
            rightRelease = new Event((short) 4, KeyEvent.KEYCODE_DPAD_RIGHT);

    /**
     * One slot per sprite id, filled on first load and kept from then on.
     */
    private static final Sprite[] sprites = new Sprite[FRAMES.length];
    private static final TextFont[] fonts = new TextFont[2];
    /**
     * seed replaces the generator, so seeding again with the same value repeats the same sequence
     * of random results.
     */
    private static Random generator = new Random();

    private Assets() {
    }

    static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // Integer division rounds down: a width of 481 gives centerX 240.
        centerX = width / 2;
        centerY = height / 2;
        layoutMode = width > height ? 1 : 0;
    }

    static void seed(long seed) {
        generator = new Random(seed);
    }

    static int random(int n) {
        // n must be positive, or Random throws IllegalArgumentException; the result lies in
        // 0..n-1.
        return generator.nextInt(n);
    }

    /** a / b in 16.16 fixed point. */
    static int ratio(int a, int b) {
        // The shift is done in long so that large values of a do not overflow before the division.
        // For example, ratio(1, 4) = 65536 / 4 = 16384, which is 0.25. A b of 0 throws
        // ArithmeticException.
        return (int) (((long) a << 16) / b);
    }

    static void post(Event event) {
        // Null events are skipped. Others go into the Canvas queue and are dispatched on its next
        // tick, not now.
        if (event != null) canvas.post(event);
    }

    static void post(Event[] events) {
        if (events != null) {
            for (int i = 0; i < events.length; i++) post(events[i]);
        }
    }

    static Sprite loadSprite(int id) {
        // The first request reads "/sprites/<id>.png" from the class path. An IOException is
        // rethrown unchecked, naming the id.
        if (sprites[id] == null) {
            try (InputStream in = Assets.class.getResourceAsStream("/sprites/" + id + ".png")) {
                sprites[id] = new Sprite(BitmapFactory.decodeStream(in), FRAMES[id]);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("sprite " + id, e);
            }
        }
        return sprites[id];
    }

    static TextFont loadFont(int id) {
        if (fonts[id] == null) {
            // Only id font gets the bold face at size 16; any other id gets the plain face at 12.
            // The array holds just two entries.
            fonts[id] = id == font ? new TextFont(Typeface.DEFAULT_BOLD, 16) : new TextFont(Typeface.DEFAULT, 12);
        }
        return fonts[id];
    }

    private static File file(String key) {
        // The key is used directly as a file name in the app's files directory.
        return new File(canvas.getContext().getFilesDir(), key);
    }

    static void save(String key, byte[] data) {
        // This overwrites any earlier file under the key. A failure is only logged, so the caller
        // cannot tell that it happened.
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(data);
        } catch (java.io.IOException e) {
            android.util.Log.w("Assets", "save " + key, e);
        }
    }

    static byte[] load(String key) {
        File f = file(key);
        // A missing file and a read error both return null, so callers treat both cases as no
        // save.
        if (!f.exists()) return null;
        byte[] data = new byte[(int) f.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            in.readFully(data);
            return data;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    static void delete(String key) {
        // The result of delete is ignored, so a missing file raises no error.
        file(key).delete();
    }

    /** Every save "s_player_level" as Object[]{Player, Level}. */
    static Vector savedGames() {
        Vector list = new Vector();
        String[] names = canvas.getContext().getFilesDir().list();
        if (names != null) {
            // Sorting is by string order of the file names, so "s_10_0" comes before "s_2_0".
            java.util.Arrays.sort(names);
            for (String name : names) {
                String[] parts = name.split("_");
                // Only names that match get used, so parts[1] and parts[2] are runs of at most
                // nine digits. These always fit in an int, since 999,999,999 is less than 2^31.
                if (name.matches("s_\\d{1,9}_\\d{1,9}")) {
                    list.addElement(new Object[] { new Player(Integer.parseInt(parts[1])),
                            new Level(Integer.parseInt(parts[2])) });
                }
            }
        }
        return list;
    }

    /** Sound, volume and control scheme, kept under one key. */
    static final class Options {
        boolean soundEnabled = true;
        final AtomicInteger volume = new AtomicInteger(50);
        /**
         * A value of -1 means the player has not chosen controls yet: Canvas shows HelpScreen
         * while it is below 0, and Game.move turns by max(controls, 0).
         */
        byte controls = -1;

        void load() {
            // The defaults are restored first, so a missing file yields the defaults rather than
            // values left over from an earlier load.
            soundEnabled = true;
            volume.set(50);
            controls = -1;
            byte[] data = Assets.load("options");
            if (data == null) return;
            // The fields are read in the order save writes them: boolean, int, byte. If the data
            // is short, the fields read before the EOFException keep their new values and the rest
            // keep their defaults.
            try (DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data))) {
                soundEnabled = in.readBoolean();
                volume.set(in.readInt());
                controls = in.readByte();
            } catch (java.io.IOException e) {
                android.util.Log.w("Assets", "options", e);
            }
        }

        void save() {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                out.writeBoolean(soundEnabled);
                out.writeInt(volume.get());
                out.writeByte(controls);
            } catch (java.io.IOException e) {
                android.util.Log.w("Assets", "options", e);
            }
            // Closing the stream flushes DataOutputStream into the byte array, so this runs after
            // the try block.
            Assets.save("options", bytes.toByteArray());
        }
    }
}
