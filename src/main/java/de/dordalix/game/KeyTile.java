package de.dordalix.game;

/**
 * A 2x2 building of the park. Tile code 5 in a save.
 */
final class KeyTile extends Entity {

    KeyTile() {
        width = 2;
        height = 2;
    }

    @Override
    void renderChildren(Graphics g, int x, int y, Canvas canvas) {
        Sprite sprite = Assets.loadSprite(Assets.keySprite);
        canvas.drawSprite(sprite, x, y + Game.tileHeight * 3 / 2 - sprite.getHeight(), y + Game.tileHeight / 2, 0, 0);
    }
}
