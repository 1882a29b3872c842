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
        Game.drawFlat(canvas, Assets.litterSprite, gridX, gridY);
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
