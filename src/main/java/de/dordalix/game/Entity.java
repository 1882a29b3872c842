/*
 * Base type for things placed on the game grid. It holds a cell position and a footprint of width
 * by height cells, and gives default answers (false, null, zero, empty string, or this) that
 * subclasses override. setPosition writes the entity into every cell of its footprint in
 * Game.grid. occupy puts new Stack cells back there and then drops its children. A static pool of
 * Vectors lets subclasses borrow child lists with obtainVector and hand them back with recycle.
 */
package de.dordalix.game;

import java.util.Vector;

public class Entity {

    // Pool of reusable child vectors
    private static Vector pool = new Vector(10, 10);

    /**
     * Footprint in grid cells; both default to 1, a single cell.
     */
    byte width = 1, height = 1;
    byte gridX, gridY;
    short pixelX, pixelY;

    public Entity() {

    }

    public Entity(int x, int y) {
        gridX = (byte) x;
        gridY = (byte) y;
    }

    /**
     * Empties the vector before pooling it, so obtainVector only ever hands out empty lists.
     */
    static void recycle(Vector vector) {
        vector.removeAllElements();
        pool.addElement(vector);
    }

    static Vector obtainVector() {
        Vector result;
        if (pool.isEmpty()) {
            // When the pool is empty, a new vector is made with room for two, growing by two.
            result = new Vector(2, 2);
        } else {
            int index = pool.size() - 1;
            result = (Vector) pool.elementAt(index);
            pool.removeElementAt(index);
        }
        return result;
    }

    static void clearPool() {
        pool.removeAllElements();
    }

    void setPosition(int x, int y) {
        gridX = (byte) x;
        gridY = (byte) y;
        // The footprint ends are exclusive. At x=2, y=3 with width 2 and height 1, this fills
        // grid[2][3] and grid[3][3].
        int endX = width + x;
        int endY = height + y;
        for (int row = y; row < endY; row++) {
            for (int col = x; col < endX; col++) {
                Game.grid[col][row] = this;
            }
        }
    }

    void render(Graphics graphics, int width, int height) {

    }

    void renderChildren(Graphics graphics, int x, int y, Canvas canvas) {

    }

    boolean overlaps(int x, int y, int width, int height) {
        return false;
    }

    boolean accepts(Entity entity) {
        return false;
    }

    boolean isSelectable() {
        return false;
    }

    boolean canLink(Entity entity) {
        return false;
    }

    boolean sameKind(Entity entity) {
        return false;
    }

    boolean isPlaceable() {
        return false;
    }

    boolean isDone() {
        return false;
    }

    boolean isActive() {
        return false;
    }

    Entity getParent() {
        return null;
    }

    Entity getTop() {
        return this;
    }

    Entity copy() {
        return null;
    }

    float getRange() {
        return 0;
    }

    /**
     * This is a quarter of getRange, so a range of 500 gives 0.25 × 500 = 125.
     */
    float getRadius() {
        return getRange() * 0.25f;
    }

    float getSpeed() {
        return 0;
    }

    int getTier() {
        return 0;
    }

    int getReloadTime() {
        return 0;
    }

    float getPower() {
        return 0;
    }

    String getName() {
        return "";
    }

    String getDescription() {
        return "";
    }

    void addChild(Entity entity) {

    }

    void removeChild(Entity entity) {

    }

    void clearChildren() {

    }

    boolean isEmpty() {
        return true;
    }

    // Puts fresh ground cells back onto the covered area
    void occupy() {
        int endX = gridX + width;
        int endY = gridY + height;
        for (int y = gridY; y < endY; y++) {
            for (int x = gridX; x < endX; x++) {
                Game.grid[x][y] = new Stack(x, y);
            }
        }
        clearChildren();
    }

    void activate() {

    }

    void deactivate() {

    }

    boolean isPressed() {
        return false;
    }

    boolean isHovered() {
        return false;
    }

    boolean isSelected() {
        return false;
    }

    void update(Canvas canvas) {

    }

    void tick() {

    }

}
