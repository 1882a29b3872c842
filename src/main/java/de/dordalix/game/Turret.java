/*
 * A placeable defence tower. Its level, 0 to 6, picks its sprite, reload time, range, tier, and
 * name and description strings. The cooldown starts at the reload time and each tick counts it
 * down by one, switching the sprite frame from 0 to 1 to 2 as it drops below two thirds and then
 * one third of the reload time. setPosition adds the turret to the stack at its cell and to the
 * game's turret list, and occupy takes it out of both. update places the sprite on the cell's
 * pixel point and draws it when in view.
 */
package de.dordalix.game;

public final class Turret extends Entity {

    /**
     * One flag shared by every turret, returned by isActive.
     */
    static boolean active;

    private Sprite sprite;
    /**
     * Screen top-left of the sprite from the last update. tick marks this area dirty, so before
     * the first update it is 0,0.
     */
    private short left, top;
    /**
     * Frame drawn by update: 0 at full cooldown, 1 below ammoHalf, 2 below ammoLow.
     */
    private byte state;

    short cooldown;
    byte level;
    /**
     * The point inside the sprite that is placed on the cell's pixel point: half the width across,
     * and a per-level fraction of the height down.
     */
    private short offsetX, offsetY;

    short reloadTime;
    short ammoHalf;
    private short ammoLow;

    /**
     * Expects a level from 0 to 6, the only values that load a sprite.
     */
    public Turret(byte level) {
        this.level = level;
        state = 0;
        switch (level) {
            case 0:
                sprite = Assets.loadSprite(Assets.turretSprite0);
                reloadTime = 4800;
                // At every level the thresholds are two thirds and one third of the reload time,
                // so 4800 gives 3200 and 1600.
                ammoHalf = 3200;
                ammoLow = 1600;
                width = 1;
                height = 1;
                // For a sprite 40 pixels high this is (short) 36.8 = 36, so the sprite's top is
                // drawn 36 pixels above the cell point.
                offsetY = (short) (sprite.getHeight() * 0.92f);
                break;
            case 1:
                sprite = Assets.loadSprite(Assets.turretSprite1);
                reloadTime = 2400;
                ammoHalf = 1600;
                ammoLow = 800;
                width = 1;
                height = 1;
                offsetY = (short) (sprite.getHeight() * 0.9f);
                break;
            case 2:
                sprite = Assets.loadSprite(Assets.turretSprite2);
                reloadTime = 4800;
                ammoHalf = 3200;
                ammoLow = 1600;
                width = 1;
                height = 1;
                offsetY = (short) (sprite.getHeight() * 0.9f);
                break;
            case 3:
                sprite = Assets.loadSprite(Assets.turretSprite3);
                reloadTime = 2400;
                ammoHalf = 1600;
                ammoLow = 800;
                width = 1;
                height = 1;
                offsetY = (short) (sprite.getHeight() * 0.89f);
                break;
            case 4:
                sprite = Assets.loadSprite(Assets.turretSprite4);
                reloadTime = 2400;
                ammoHalf = 1600;
                ammoLow = 800;
                width = 1;
                height = 1;
                offsetY = (short) (sprite.getHeight() * 0.66f);
                break;
            case 5:
                sprite = Assets.loadSprite(Assets.turretSprite5);
                reloadTime = 4800;
                ammoHalf = 3200;
                ammoLow = 1600;
                width = 1;
                height = 1;
                offsetY = (short) (sprite.getHeight() * 0.77f);
                break;
            case 6:
                sprite = Assets.loadSprite(Assets.turretSprite6);
                reloadTime = 3000;
                ammoHalf = 2000;
                ammoLow = 1000;
                width = 1;
                height = 1;
                offsetY = (short) (sprite.getHeight() * 0.86f);
                break;
        }
        // The cooldown starts full, so a new turret, copies included, begins on frame 0.
        cooldown = reloadTime;
        offsetX = (short) (sprite.getWidth() / 2);
        Game.registerSprite(sprite);
    }

    @Override
    final void setPosition(int gridX, int gridY) {
        // Unlike Entity.setPosition, this does not claim grid cells; it joins the existing cell's
        // stack as a child. Each call appends to the turret list again.
        this.gridX = (byte) gridX;
        this.gridY = (byte) gridY;
        Game.grid[this.gridX][this.gridY].addChild(this);
        Game.state.turrets.addElement(this);
    }

    @Override
    final void render(Graphics graphics, int width, int height) {
        // Always frame 0, whatever the state, drawn centred in a box width wide and height high.
        sprite.setFrame(0);
        sprite.setPosition(width / 2 - sprite.getWidth() / 2, height / 2 - sprite.getHeight() / 2);
        sprite.draw(graphics);
    }

    @Override
    final void update(Canvas canvas) {
        // The cell is invalidated on every update, whether or not the sprite is in view.
        Game.invalidateCell(gridX, gridY);
        left = (short) (Game.cellPixel.x - offsetX);
        top = (short) (Game.cellPixel.y - offsetY);
        if (Game.viewport.intersects(left, top, sprite.getWidth(), sprite.getHeight())) {
            canvas.drawSprite(sprite, left, top, Game.cellPixel.y, state, 0);
        }
    }

    @Override
    final boolean accepts(Entity entity) {
        return (entity instanceof Pedestrian) && (((Pedestrian) entity).kind == 6);
    }

    @Override
    final String getName() {
        String result;
        switch (level) {
            case 0:
                // Names use string id 97 + 2 × level, and descriptions use the id after it, so
                // level 3 gives 103 and 104.
                result = Strings.get(97);
                break;
            case 1:
                result = Strings.get(99);
                break;
            case 2:
                result = Strings.get(101);
                break;
            case 3:
                result = Strings.get(103);
                break;
            case 4:
                result = Strings.get(105);
                break;
            case 5:
                result = Strings.get(107);
                break;
            case 6:
                result = Strings.get(109);
                break;
            default:
                result = "";
        }
        return result;
    }

    @Override
    final String getDescription() {
        String result;
        switch (level) {
            case 0:
                result = Strings.get(98);
                break;
            case 1:
                result = Strings.get(100);
                break;
            case 2:
                result = Strings.get(102);
                break;
            case 3:
                result = Strings.get(104);
                break;
            case 4:
                result = Strings.get(106);
                break;
            case 5:
                result = Strings.get(108);
                break;
            case 6:
                result = Strings.get(110);
                break;
            default:
                result = "";
        }
        return result;
    }

    @Override
    final float getRange() {
        // getRadius in Entity is a quarter of this, so level 5 reaches 1000 with a radius of 250.
        float result;
        switch (level) {
            case 0:
                result = 500.0f;
                break;
            case 1:
                result = 250.0f;
                break;
            case 2:
                result = 500.0f;
                break;
            case 3:
                result = 300.0f;
                break;
            case 4:
                result = 200.0f;
                break;
            case 5:
                result = 1000.0f;
                break;
            case 6:
                result = 350.0f;
                break;
            default:
                result = 0;
        }
        return result;
    }

    @Override
    final int getTier() {
        int result;
        switch (level) {
            case 0:
                result = 2;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 1;
                break;
            case 4:
                result = 1;
                break;
            case 5:
                result = 5;
                break;
            case 6:
                result = 1;
                break;
            default:
                result = 0;
        }
        return result;
    }

    @Override
    final int getReloadTime() {
        return reloadTime;
    }

    @Override
    final boolean isPlaceable() {
        return true;
    }

    @Override
    final Entity copy() {
        // Returns a fresh turret of the same level: full cooldown, frame 0, not yet placed.
        return new Turret(level);
    }

    @Override
    final boolean isDone() {
        return false;
    }

    // Switch the frame as the countdown passes each threshold and repaint the sprite area
    @Override
    final void tick() {
        // The countdown stops at zero, and nothing here resets it.
        if (cooldown > 0) {
            cooldown--;
        }
        // Level 1 trace: starting from 2400, cooldown is 1599 after 801 ticks, giving frame 1;
        // after 1601 ticks it is 799, giving frame 2.
        if (cooldown < ammoLow) {
            if (state != 2) {
                state = 2;
                // The area is marked dirty only when the frame changes, not on every tick.
                Assets.canvas.markDirty(left, top, sprite.getWidth(), sprite.getHeight());
            }
        } else if (cooldown < ammoHalf) {
            if (state != 1) {
                state = 1;
                Assets.canvas.markDirty(left, top, sprite.getWidth(), sprite.getHeight());
            }
        } else if (state != 0) {
            state = 0;
            Assets.canvas.markDirty(left, top, sprite.getWidth(), sprite.getHeight());
        }
    }

    @Override
    final boolean isActive() {
        return active;
    }

    @Override
    final boolean sameKind(Entity entity) {
        return entity instanceof Turret;
    }

    @Override
    final void occupy() {
        // Removes the turret from its cell's stack and from the turret list instead of refilling
        // cells, then resets its cell to 0,0.
        Game.grid[this.gridX][this.gridY].removeChild(this);
        Game.state.turrets.removeElement(this);
        gridX = 0;
        gridY = 0;
    }

}
