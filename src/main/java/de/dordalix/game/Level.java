package de.dordalix.game;

/**
 * A park's level: its number, its kind (which stalls the shop offers) and the seed of its random
 * numbers.
 */
final class Level {

    final int number;
    int kind;
    int seed;

    Level(int number) {
        this.number = number;
        // The kind follows from the number: a save keeps only the number.
        kind = number;
    }

    String getName() {
        return "Park " + number;
    }
}
