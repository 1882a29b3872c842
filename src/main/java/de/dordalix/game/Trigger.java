package de.dordalix.game;

/**
 * Litter on a road, until a cleaner picks it up.
 */
final class Trigger extends Entity {

    byte charge;

    /** Lies on the road at (x, y) and joins the park's litter. */
    @Override
    void setPosition(int x, int y) {
        gridX = (byte) x;
        gridY = (byte) y;
        Game.grid[x][y].addChild(this);
        Game.state.triggers.addElement(this);
        Game.invalidateCell(x, y);
    }

    @Override
    void update(Canvas canvas) {
        Sprite sprite = Assets.loadSprite(Assets.litterSprite);
        Game.toPixel(gridX, gridY);
        int x = Game.cellPixel.x - sprite.getWidth() / 2, y = Game.cellPixel.y - sprite.getHeight() / 2;
        // Flat on the road: under whoever stands on the cell.
        canvas.drawSprite(sprite, x, y, y, 0, 0);
    }

    /** Picked up: off the road and out of the list. */
    @Override
    void occupy() {
        if (gridX < 0) return;
        Game.grid[gridX][gridY].removeChild(this);
        Game.state.triggers.removeElement(this);
        Game.invalidateCell(gridX, gridY);
        gridX = gridY = -1;
    }
}
