package de.dordalix.game;

/**
 * The one who plays a save; the id is part of the save's key.
 */
final class Player {

    final int id;

    Player(int id) {
        this.id = id;
    }
}
