package de.dordalix.game;

/**
 * A 2x2 door of one of four types that one walker at a time can enter. Tile code 3 in a save.
 */
final class DoorTile extends Entity {

    byte type;
    private Pedestrian inside;
    private short timer;

    DoorTile(byte type) {
        this.type = type;
        width = 2;
        height = 2;
    }

    @Override
    void setPosition(int x, int y) {
        super.setPosition(x, y);
        Game.state.doors.addElement(this);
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

    /** The walker goes in and stays 100 to 199 ticks. */
    void claim(Pedestrian walker) {
        inside = walker;
        timer = (short) (100 + Assets.random(100));
    }

    void release(Pedestrian walker) {
        if (inside == walker) inside = null;
    }

    @Override
    void tick() {
        // Time is up: the walker leaves the park, which releases the door.
        if (inside != null && --timer == 0) Game.state.remove(inside);
    }

    /** The door's building over its 2x2 cells; the walker inside is drawn in the door's strips. */
    @Override
    void renderChildren(Graphics g, int x, int y, Canvas canvas) {
        Sprite sprite = Assets.loadSprite(Assets.doorSprite);
        canvas.drawSprite(sprite, x, y + Game.tileHeight * 3 / 2 - sprite.getHeight(), y + Game.tileHeight / 2, type, 0);
    }

    @Override
    void render(Graphics g, int width, int height) {
        Sprite sprite = Assets.loadSprite(Assets.doorSprite);
        sprite.setFrame(type);
        sprite.setPosition(width / 2 - sprite.getWidth() / 2, height / 2 - sprite.getHeight() / 2);
        sprite.draw(g);
    }
}
