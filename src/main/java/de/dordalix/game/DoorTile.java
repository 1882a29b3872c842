package de.dordalix.game;

/**
 * A 2x2 door of one of four types that one walker at a time can enter. Tile code 3 in a save.
 */
final class DoorTile extends Entity {

    byte type;
    private Pedestrian inside;

    DoorTile(byte type) {
        this.type = type;
        width = 2;
        height = 2;
    }

    boolean canEnter(Pedestrian walker) {
        return inside == null;
    }

    /** An accepting road next to the door, or null. */
    Entity findTarget(Pedestrian walker) {
        for (int x = gridX - 1; x <= gridX + width; x++) {
            for (int y = gridY - 1; y <= gridY + height; y++) {
                Entity cell = Game.entityAt(x, y);
                if (cell instanceof Road && cell.accepts(walker)) return cell;
            }
        }
        return null;
    }

    void claim(Pedestrian walker) {
        inside = walker;
    }

    void release(Pedestrian walker) {
        if (inside == walker) inside = null;
    }
}
