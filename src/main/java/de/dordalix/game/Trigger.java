package de.dordalix.game;

/**
 * Litter on a road, until a keeper picks it up.
 */
final class Trigger extends Entity {

    byte charge;
}
