/*
 * Runs a pooled, animated effect on a grid cell that loops through a frame sequence and expires
 * after a fixed number of ticks. obtain reuses a pooled instance or creates one. setPosition
 * places it, attaching it to a Road found at that cell, registers it in Game.state.effects and
 * restarts its lifetime. tick advances frame and lifetime and hands an expired effect to
 * Game.state.remove. occupy detaches it and returns it to the pool.
 */
package de.dordalix.game;

import java.util.Vector;

public final class Effect extends Entity {

  /**
   * obtain takes from the end, so the most recently pooled effect is reused first.
   */
  private static Vector pool = new Vector(10, 10);

  // Animation frames, played forward and back again.
  private static byte[] frameSequence = {
    0, 0, 0, 0,
    1, 1, 1, 1,
    2, 2, 2, 2,
    3, 3, 3, 3, 
    4, 4, 4, 4, 
    3, 3, 3, 3, 
    2, 2, 2, 2, 
    1, 1, 1, 1, 
  };

  /**
   * Top-left pixel of the sprite, kept so the previous area can still be marked dirty after a
   * move.
   */
  short posX, posY;

  private byte frame;
  private short lifetime;
  short damage;

  public Effect() {
    // A cell of -1 marks the effect as not placed; occupy checks for it before detaching.
    gridX = (byte) -1;
    gridY = (byte) -1;
  }

  private void updatePosition() {
    final Sprite effectSprite = Game.state.effectSprite;
    // Both the old and the new rectangle are marked dirty, so the vacated area is redrawn too. The
    // sprite's bottom centre sits on the cell pixel: pixel (100, 80) with a 16x24 sprite gives
    // posX 92, posY 56.
    Assets.canvas.markDirty(posX, posY, effectSprite.getWidth(), effectSprite.getHeight());
    Game.toPixel(gridX, gridY);
    posX = (short) (Game.cellPixel.x - effectSprite.getWidth() / 2);
    posY = (short) (Game.cellPixel.y - effectSprite.getHeight());
    Assets.canvas.markDirty(posX, posY, effectSprite.getWidth(), effectSprite.getHeight());
  }

  static void clearPool() {
    pool.removeAllElements();
  }

  static Effect obtain() {
    Effect effect = null;
    if (pool.isEmpty()) {
      effect = new Effect();
    } else {
      int i = pool.size() - 1;
      effect = (Effect) pool.elementAt(i);
      pool.removeElementAt(i);
    }
    return effect;
  }

  @Override
  final void setPosition(int aCellX, int aCellY) {
    gridX = (byte) aCellX;
    gridY = (byte) aCellY;
    final Entity anchor = Game.entityAt(gridX, gridY);
    if (anchor instanceof Road) {
      anchor.addChild(this);
    }
    Game.state.effects.addElement(this);
    updatePosition();
    // One decrement per tick, so the effect is removed after 1500 ticks.
    lifetime = 1500;
    // Starting at a random point of the sequence keeps effects placed together from animating in
    // step.
    frame = (byte) Assets.random(frameSequence.length);
  }

  @Override
  final void update(Canvas canvas) {
    Game.toPixel(gridX, gridY);
    Sprite effectSprite = Game.state.effectSprite;
    posX = (short) (Game.cellPixel.x - effectSprite.getWidth() / 2);
    posY = (short) (Game.cellPixel.y - effectSprite.getHeight());
    // Drawing is skipped when the sprite's box lies wholly outside the viewport.
    if (Game.viewport.intersects(posX, posY, effectSprite.getWidth(), effectSprite.getHeight())) {
      canvas.drawSprite(effectSprite, posX, posY, effectSprite.getHeight() + posY, frameSequence[frame], 0);
    }
  }

  /** Preview: the first frame, centred in a box width wide and height high. */
  @Override
  final void render(Graphics g, int width, int height) {
    Sprite effectSprite = Game.state.effectSprite;
    effectSprite.setFrame(0);
    effectSprite.setPosition(width / 2 - effectSprite.getWidth() / 2, height / 2 - effectSprite.getHeight() / 2);
    effectSprite.draw(g);
  }

  final void setDamage(short aDamage) {
    damage = aDamage;
  }
  
  @Override
  final String getName() {
    return Strings.get(128);
  }

  @Override
  final void tick() {
    frame++;
    // Wrapping at the sequence length, 32, makes the animation loop.
    if (frame == frameSequence.length) {
      frame = 0;
    }
    updatePosition();
    lifetime--;

    if (lifetime <= 0) {
      Game.state.remove(this);
    }
  }

  @Override
  final void occupy() {
    // The guard makes a second call do nothing, so one effect cannot enter the pool twice.
    if (gridX >= 0 && gridY >= 0) {
      updatePosition();
      Game.grid[gridX][gridY].removeChild(this);
      Game.state.effects.removeElement(this);
      pool.addElement(this);
      gridX = -1;
      gridY = -1;
    }
  }

  @Override
  final boolean isSelectable() {
    return true;
  }

  final short getDamage() {
    return damage;
  }

}
