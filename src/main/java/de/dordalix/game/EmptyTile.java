package de.dordalix.game;

/**
 * A cell outside the park: accepts nothing. Tile code 0 in a save.
 */
final class EmptyTile extends Entity {

    EmptyTile(int x, int y) {
        super(x, y);
    }
}
