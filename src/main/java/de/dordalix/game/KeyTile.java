package de.dordalix.game;

/**
 * A 2x2 building of the park. Tile code 5 in a save.
 */
final class KeyTile extends Entity {

    KeyTile() {
        width = 2;
        height = 2;
    }
}
