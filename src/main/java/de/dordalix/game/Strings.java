/*
 * Looks up the game's texts by numeric id. strings.properties is read from the class path as UTF-8
 * on the first call and kept in a static Properties for every later call.
 */
package de.dordalix.game;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The game's texts by number, from strings.properties on the class path.
 */
final class Strings {

    private static Properties texts;

    private Strings() {
    }

    static String get(int id) {
        if (texts == null) {
            texts = new Properties();
            // A read failure is rethrown as IllegalStateException, so a broken text table stops
            // the caller instead of yielding partial texts.
            try (InputStreamReader in = new InputStreamReader(
                    Strings.class.getResourceAsStream("/strings.properties"), StandardCharsets.UTF_8)) {
                texts.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("strings.properties", e);
            }
        }
        // An id with no entry gives the empty string rather than null, so callers can draw the
        // result directly.
        return texts.getProperty(String.valueOf(id), "");
    }
}
