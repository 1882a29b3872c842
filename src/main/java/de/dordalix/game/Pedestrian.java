/*
 * Simulates one walker on the game grid and draws it. Each walker starts off the grid, appears on
 * the cursor tile once its countdown runs out, and is then driven by tick through a small state
 * machine: picking a goal, walking toward it, pausing or talking, or staying inside a door. Goals
 * come from Game.findPath routes or from straight-line scans of neighbouring tiles. Kinds 4, 5 and
 * 6 take turns visiting creatures, triggers and turrets through static cursors shared by every
 * walker, and the other kinds pick at random among strolling, following a creature and visiting a
 * door. Bubbles raise counters in Game.state, drawSprite marks old and new screen areas dirty,
 * update queues the sprite into viewport strips, and occupy returns the walker to its off-grid
 * start.
 */
package de.dordalix.game;

import java.util.Vector;

/**
 * Entity whose kind (0 to 6) fixes its sprite, frame table, speed factor, animation rate and, for
 * kinds 4 to 6, its task, name, range and power.
 */
public final class Pedestrian extends Entity {
  private static final byte TYPE0 = 0;
  private static final byte TYPE1 = 1;
  private static final byte TYPE2 = 2;
  private static final byte TYPE3 = 3;
  private static final byte TYPE4 = 4;
  private static final byte TYPE5 = 5;
  private static final byte TYPE6 = 6;
  private static final byte STATE_INACTIVE = 0;
  private static final byte STATE_WANDER = 1;
  private static final byte STATE_MOVING = 2;
  private static final byte STATE_PAUSED = 3;
  private static final byte STATE_TALKING = 4;
  private static final byte STATE_IN_DOOR = 5;
  /**
   * Every other bubble value is a frame index into Game.state.bubbleSprite; update draws that
   * frame, so these numbers must match that sprite's frames.
   */
  private static final byte BUBBLE_NONE = -1;
  private static final byte BUBBLE_HAPPY_LOW = 9;
  private static final byte BUBBLE_CLEAN_LOW = 10;
  private static final byte BUBBLE_ENTRANCE = 6;
  private static final byte BUBBLE_VIEWING = 7;
  private static final byte BUBBLE_BOXOFFICE = 8;
  private static final byte BUBBLE_EXIT = 11;
  private static final byte BUBBLE_CHAT = 12;
  private static final byte BUBBLE_CONVERSATION_PENDING = 4;
  private static final byte BUBBLE_CONVERSATION = 5;

  /**
   * Each table is indexed as [frameRow][frameCol] and gives the sprite frame to draw. Rows may
   * differ in length; tick wraps frameCol to 0 once it reaches the current row's length.
   */
  private static final byte[][] frameTableA = {
      {0, 0, 0},
      {1, 1, 1, 2, 2, 2, 3, 3, 3},
      {4, 4, 4, 5, 5, 5, 6, 6, 6},
      {0, 0, 0},
      {7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10, 9, 9, 9, 8, 8, 8}
  };
  private static final byte[][] frameTableB = {
      {0, 0, 0},
      {1, 1, 1, 2, 2, 2, 3, 3, 3},
      {4, 4, 4, 5, 5, 5, 6, 6, 6},
      {0, 0, 0},
      {7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10, 9, 9, 9, 8, 8, 8}
  };
  private static final byte[][] frameTableC = {
      {0, 0, 0},
      {1, 1, 1, 2, 2, 2, 3, 3, 3},
      {4, 4, 4, 5, 5, 5, 6, 6, 6},
      {0, 0, 0},
      {7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10, 9, 9, 9, 8, 8, 8}
  };
  /**
   * This table has only three rows, so the row-3 pose set on arrival must never be used with it;
   * in the shown code only kinds 5 and 6 and walkers talking to a creature get row 3, and kind 4
   * is none of these.
   */
  private static final byte[][] frameTableD = {
      {0, 0, 0},
      {1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3},
      {4, 4, 4, 5, 5, 5, 6, 6, 6, 5, 5, 5}
  };
  private static final byte[][] frameTableE = {
      {0, 0, 0},
      {1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3},
      {4, 4, 4, 5, 5, 5, 6, 6, 6, 5, 5, 5},
      {7, 7, 7, 8, 8, 8, 7, 7, 7, 9, 9, 9, 10, 10, 10, 11, 11, 11, 10, 10, 10, 9, 9, 9, 7, 7, 7}
  };
  private static final byte[][] frameTableF = {
      {0, 0, 0},
      {1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3},
      {4, 4, 4, 5, 5, 5, 6, 6, 6, 5, 5, 5},
      {0, 0, 0, 7, 7, 7, 8, 8, 8, 7, 7, 7}
  };

  /**
   * Amount currentSpeed moves toward targetSpeed each moving tick, in grid units per tick.
   */
  private static final float ACCEL = 0.005f;
  /**
   * Indexed by kind, so kind must lie in 0..6; scales the random speed picked in rollSpeed.
   */
  private static final float[] SPEED_FACTORS = {0.05f, 0.05f, 0.04f, 0.04f, 0.05f, 0.05f, 0.05f};
  /**
   * Indexed by kind; frameAccum grows by currentSpeed times this value each tick, so faster
   * walkers animate faster.
   */
  private static final float[] FRAME_RATES = {20.0f, 20.0f, 25.0f, 25.0f, 20.0f, 20.0f, 20.0f};

  byte kind;
  /**
   * One of the STATE_ constants; tick branches on it.
   */
  byte state;
  /**
   * Fractional animation column; its integer part becomes frameCol.
   */
  float frameAccum;
  /**
   * 0 and 1 mean the goal lies at smaller or larger x, 2 and 3 at smaller or larger y; see
   * updateFacing.
   */
  byte facing;
  /**
   * Row of frames being played: 0 while standing, 1 or 2 while walking, 3 for the paused or
   * talking pose.
   */
  byte frameRow;
  byte frameCol;
  /**
   * Grid units moved per tick along each axis; it eases toward targetSpeed by ACCEL.
   */
  float currentSpeed;
  private float targetSpeed;

  // Position in grid units and the point currently walked to
  Vec2 position;
  /**
   * Tile centre or route step the walker is heading for; reaching it within 0.1 on both axes
   * counts as arrival.
   */
  private Vec2 goal;

  private Sprite sprite;
  /**
   * One of the frame tables above, chosen by kind in the constructor.
   */
  private byte[][] frames;

  /**
   * Entity the walker is heading for or serving: a trigger, turret, creature, wander tile or door.
   * It is read again on arrival and while paused.
   */
  Entity target;
  /**
   * Route from Game.findPath; route.next is the tile being walked to. It is handed back with
   * Path.recycle whenever it is dropped.
   */
  private Path route;
  /**
   * Reused countdown: spawn delay while inactive, speed re-roll interval while moving, length of a
   * pause or a conversation.
   */
  short timer;
  /**
   * Top-left of the sprite on screen as last computed; drawSprite and occupy mark this rectangle
   * dirty before it moves.
   */
  private short screenX;
  private short screenY;
  /**
   * Anchor inside the sprite that sits on the projected position: horizontal centre and a height
   * fraction chosen per kind.
   */
  private short offsetX;
  private short offsetY;

  // Reusable vector for random neighbour selection
  private static Vector neighbours = new Vector(4);

  /**
   * BUBBLE_NONE, or the bubble frame shown above the head.
   */
  private byte bubbleType;
  /**
   * Ticks left before the bubble is hidden; showBubble sets it to 200.
   */
  private short bubbleTimer;
  /**
   * Set when chooseGoal finds no accepting tile in any of the four directions; tick then removes
   * the walker.
   */
  private boolean stuck;
  /**
   * Kind 4 only: creatures visited since the last wander-tile trip.
   */
  private byte visitCount;

  // Round-robin cursors shared by all pedestrians
  private static short triggerCursor;
  private static short turretCursor;
  private static short creatureCursor;

  /**
   * type must be one of TYPE0..TYPE6, since the switch leaves the sprite unset for any other value
   * and later lines use it. The walker starts off grid at (-1,-1), inactive, with a spawn
   * countdown of random(20)+5 ticks and its speed already at a freshly rolled target.
   */
  public Pedestrian(byte type) {
    kind = type;
    gridY = -1;
    gridX = -1;
    position = new Vec2(gridX + 0.5f, gridY + 0.5f);
    goal = new Vec2(position.x, position.y);
    state = STATE_INACTIVE;
    timer = (short) (Assets.random(20) + 5);
    switch (type) {
      case TYPE0:
        sprite = Assets.loadSprite(Assets.PEDESTRIAN_SPRITE_0);
        frames = frameTableA;
        offsetY = (short) (sprite.getHeight() * 0.88f);
        break;
      case TYPE1:
        sprite = Assets.loadSprite(Assets.PEDESTRIAN_SPRITE_1);
        frames = frameTableB;
        offsetY = (short) (sprite.getHeight() * 0.87f);
        break;
      case TYPE2:
        sprite = Assets.loadSprite(Assets.PEDESTRIAN_SPRITE_2);
        frames = frameTableC;
        offsetY = (short) (sprite.getHeight() * 0.9f);
        break;
      case TYPE3:
        sprite = Assets.loadSprite(Assets.PEDESTRIAN_SPRITE_BASE + Assets.random(2));
        frames = frameTableC;
        offsetY = (short) (sprite.getHeight() * 0.9f);
        break;
      case TYPE4:
        sprite = Assets.loadSprite(Assets.PEDESTRIAN_SPRITE_4);
        frames = frameTableD;
        offsetY = (short) (sprite.getHeight() * 0.86f);
        break;
      case TYPE5:
        sprite = Assets.loadSprite(Assets.PEDESTRIAN_SPRITE_5);
        frames = frameTableE;
        offsetY = (short) (sprite.getHeight() * 0.86f);
        break;
      case TYPE6:
        sprite = Assets.loadSprite(Assets.PEDESTRIAN_SPRITE_6);
        frames = frameTableF;
        offsetY = (short) (sprite.getHeight() * 0.86f);
        break;
    }
    // Centring horizontally and anchoring near the feet vertically makes the projected position
    // land under the figure.
    offsetX = (short) (sprite.getWidth() / 2);
    rollSpeed();
    currentSpeed = targetSpeed;
    Game.registerSprite(sprite);
  }

  /**
   * Marks the old rectangle dirty before recomputing screen coordinates and the new one after, so
   * both the vacated and the new area repaint. The bubble area is handled the same way.
   */
  private void drawSprite() {
    Assets.canvas.markDirty(screenX, screenY, sprite.getWidth(), sprite.getHeight());
    if (bubbleType >= 0) drawBubble();
    Game.toScreen(position, Game.screenPos);
    screenX = (short) (Game.screenPos.x - offsetX);
    screenY = (short) (Game.screenPos.y - offsetY);
    Assets.canvas.markDirty(screenX, screenY, sprite.getWidth(), sprite.getHeight());
    if (bubbleType >= 0) drawBubble();
  }

  /**
   * Only marks the bubble's rectangle dirty; the bubble image itself is queued in update. The
   * bubble's left edge sits at the sprite's horizontal centre, just above the sprite.
   */
  private void drawBubble() {
    int bw = Game.state.bubbleSprite.getWidth();
    int bh = Game.state.bubbleSprite.getHeight();
    int bx = (screenX + offsetX);
    int by = (screenY - bh);
    Assets.canvas.markDirty(bx, by, bw, bh);
  }

  /**
   * Clears the type before marking the area, so the repaint shows the background without the
   * bubble.
   */
  private void hideBubble() {
    bubbleType = BUBBLE_NONE;
    drawBubble();
  }

  /**
   * Picks the farthest accepting tile in a random direction among the four axis directions and
   * walks straight to its centre without a route. For example, at (5,5) with (4,5) and (3,5)
   * accepting but (2,5) not, the -x candidate is (3,5).
   */
  private void chooseGoal() {
    Entity north = findEdgeTarget(-1, 0);
    Entity south = findEdgeTarget(1, 0);
    Entity west = findEdgeTarget(0, -1);
    Entity east = findEdgeTarget(0, 1);
    if (north == null && south == null && west == null && east == null) {
      stuck = true;
    } else {
      // The shared static vector is emptied before each use, so it holds only this call's
      // candidates.
      neighbours.removeAllElements();
      if (north != null) neighbours.addElement(north);
      if (south != null) neighbours.addElement(south);
      if (west != null) neighbours.addElement(west);
      if (east != null) neighbours.addElement(east);
      Entity valid = (Entity) neighbours.elementAt(Assets.random(neighbours.size()));
      goal.x = valid.gridX + 0.5f;
      goal.y = valid.gridY + 0.5f;
      updateFacing();
      state = STATE_MOVING;
    }
  }

  /**
   * If the goal lies in the current tile, the axis with the larger remaining distance decides;
   * ties keep the old facing. If the goal tile differs on both axes, facing is also unchanged.
   */
  private void updateFacing() {
    byte nx = (byte) (int) goal.x;
    byte ny = (byte) (int) goal.y;
    if (gridX == nx && gridY == ny) {
      float deltaX = Math.abs(goal.x - position.x);
      float deltaY = Math.abs(goal.y - position.y);
      if (deltaY > deltaX) {
        if (goal.y >= position.y) {
          facing = 3;
        } else {
          facing = 2;
        }
      } else if (deltaY < deltaX) {
        if (goal.x >= position.x) {
          facing = 1;
        } else {
          facing = 0;
        }
      }
    } else if (gridY == ny) {
      if (nx > gridX) {
        facing = 1;
      } else if (nx < gridX) {
        facing = 0;
      }
    } else if (gridX == nx) {
      if (ny > gridY) {
        facing = 3;
      } else if (ny < gridY) {
        facing = 2;
      }
    }
    // Facing 0 or 3 plays row 1 and facing 1 or 2 plays row 2. update mirrors facings 1 and 3, so
    // each row serves two directions.
    frameRow = (facing == 0 || facing == 3) ? (byte) 1 : (byte) 2;
  }

  /**
   * Example: a random value of 20 with kind 0 gives (20+30)*0.01*0.05 = 0.025 grid units per tick.
   */
  private void rollSpeed() {
    targetSpeed = (Assets.random(71) + 30) * 0.01f * SPEED_FACTORS[kind];
  }

  /**
   * Sets a 200-tick lifetime and bumps the matching Game.state counter. The two conversation
   * bubbles bump none.
   */
  private void showBubble(int type) {
    bubbleType = (byte) type;
    bubbleTimer = 200;
    drawBubble();
    if (bubbleType == BUBBLE_HAPPY_LOW) {
      Game.state.lowHappinessBubbles++;
    } else if (bubbleType == BUBBLE_CLEAN_LOW) {
      Game.state.lowCleanlinessBubbles++;
    } else {
      if (bubbleType == BUBBLE_ENTRANCE) {
        Game.state.entranceBubbles++;
      } else if (bubbleType == BUBBLE_VIEWING) {
        Game.state.viewingBubbles++;
      } else if (bubbleType == BUBBLE_BOXOFFICE) {
        Game.state.boxOfficeBubbles++;
      } else if (bubbleType == BUBBLE_EXIT) {
        Game.state.exitBubbles++;
      } else if (bubbleType != BUBBLE_CONVERSATION && bubbleType == BUBBLE_CHAT) {
        Game.state.chatBubbles++;
      }
    }
  }

  /**
   * Steps from the neighbouring tile in direction (dx,dy) while tiles accept this walker, and
   * returns the last accepting one. It returns null when the first neighbour is missing or
   * refuses.
   */
  private Entity findEdgeTarget(int dx, int dy) {
    int cx = gridX + dx;
    int cy = gridY + dy;
    Entity curr = Game.entityAt(cx, cy);
    Entity prev = null;
    while (curr != null && curr.accepts(this)) {
      cx += dx;
      cy += dy;
      prev = curr;
      curr = Game.entityAt(cx, cy);
    }
    return prev;
  }

  /**
   * Maps a need value to its complaint bubble; any value other than 0, 1 or 2 shows the exit
   * bubble.
   */
  private void showBubbleFor(int type) {
    if (type == 0) {
      showBubble(BUBBLE_ENTRANCE);
    } else if (type == 1) {
      showBubble(BUBBLE_VIEWING);
    } else if (type == 2) {
      showBubble(BUBBLE_BOXOFFICE);
    } else {
      showBubble(BUBBLE_EXIT);
    }
  }

  /**
   * Kinds 4, 5 and 6 report the size of their own group in Game.state; every other kind reports 0.
   */
  final int countOfKind() {
    int count = 0;
    switch (kind) {
      case TYPE4:
        count = Game.state.walkersB.size();
        break;
      case TYPE5:
        count = Game.state.walkersC.size();
        break;
      case TYPE6:
        count = Game.state.walkersD.size();
        break;
    }
    return count;
  }

  /**
   * Appends a fresh walker of the same kind to that kind's group; other kinds add nothing.
   */
  final void spawn() {
    switch (kind) {
      case TYPE4:
        Game.state.walkersB.addElement(new Pedestrian(kind));
        break;
      case TYPE5:
        Game.state.walkersC.addElement(new Pedestrian(kind));
        break;
      case TYPE6:
        Game.state.walkersD.addElement(new Pedestrian(kind));
        break;
    }
  }

  /**
   * Only kinds 4, 5 and 6 have a group here. The oldest member (index 0) is reset through occupy,
   * which frees its tile, route and door, before it leaves the group.
   */
  final void despawnFirst() {
    Vector group = null;
    switch (kind) {
      case TYPE4:
        group = Game.state.walkersB;
        break;
      case TYPE5:
        group = Game.state.walkersC;
        break;
      case TYPE6:
        group = Game.state.walkersD;
        break;
    }
    if (!group.isEmpty()) {
      Pedestrian p = (Pedestrian) group.elementAt(0);
      p.occupy();
      group.removeElementAt(0);
    }
  }

  /**
   * Returns 1 for kinds 1 and 3 and 0 otherwise.
   */
  final byte getVariant() {
    byte result = 0;
    if (kind == TYPE1 || kind == TYPE3) {
      result = 1;
    }
    return result;
  }

  /**
   * The walker is added to its tile only if the tile accepts it; leaveTile removes it
   * unconditionally. tick calls leaveTile before moving and enterTile afterwards, so membership
   * follows the current tile.
   */
  final void enterTile() {
    if (Game.grid[gridX][gridY].accepts(this)) {
      Game.grid[gridX][gridY].addChild(this);
    }
  }

  final void leaveTile() {
    Game.grid[gridX][gridY].removeChild(this);
  }

  @Override
  final void setPosition(int x, int y) {
    // Negative coordinates leave the walker off grid with its position untouched. Either way the
    // bubble is cleared without marking its old area.
    gridX = (byte) x;
    gridY = (byte) y;
    if (gridX >= 0 && gridY >= 0) {
      position.x = gridX + 0.5f;
      position.y = gridY + 0.5f;
      // Resetting the goal to the new centre stops any pending walk toward the old goal.
      goal.set(position.x, position.y);
      enterTile();
      drawSprite();
    }
    bubbleType = BUBBLE_NONE;
    bubbleTimer = 0;
  }

  @Override
  final void render(Graphics g, int width, int height) {
    // Both the frame setter and the public field are set to 0.
    sprite.setFrame(0);
    sprite.frame = 0;
    // The sprite is drawn at frame 0, centred in a box width wide and height high.
    sprite.setPosition(width / 2 - sprite.getWidth() / 2, height / 2 - sprite.getHeight() / 2);
    sprite.draw(g);
  }

  @Override
  final void update(Canvas viewport) {
    // The sort key offsetY + screenY equals the projected foot y, so walkers sort by where they
    // stand. Nothing is queued when the sprite lies outside Game.viewport.
    Game.toScreen(position, Game.screenPos);
    screenX = (short) (Game.screenPos.x - offsetX);
    screenY = (short) (Game.screenPos.y - offsetY);
    if (Game.viewport.intersects(screenX, screenY, sprite.getWidth(), sprite.getHeight())) {
      // When inside a door that is not of type 3, the sprite is queued into every strip the door covers
      if (state == STATE_IN_DOOR) {
        DoorTile door = (DoorTile) target;
        if (door.type == 3) {
          // Doors of type 3 get a single draw item. Other doors split the sprite into one item per
          // screen strip so that it can sort against each strip's part of the door.
          viewport.drawSprite(sprite, screenX, screenY, offsetY + screenY, frames[frameRow][frameCol], (facing == 0 || facing == 2) ? 0 : 2);
        } else {
          byte frame = frames[frameRow][frameCol];
          int flip = (facing == 0 || facing == 2) ? 0 : 2;
          // Door: compute isometric bounds for clipping
          byte doorGridX = door.gridX;
          byte doorGridY = door.gridY;
          byte doorWidth = door.width;
          byte doorHeight = door.height;
          // Game.pointToScreen writes into Game.screenPos, so each corner's x must be read before
          // the next projection overwrites it.
          Game.pointToScreen(doorGridX, doorGridY);
          int doorLeft = (Game.screenPos.x);
          int rowY = (Game.screenPos.y + Game.rowStep);
          Game.pointToScreen(doorGridX + doorWidth, doorGridY + doorHeight);
          int doorRight = (Game.screenPos.x);
          // Strip indices come from offsets from the viewport origin divided by stripWidth. Only
          // strips that exist in viewport.strips and overlap the sprite horizontally get an item.
          int column = (doorLeft - viewport.originX) / Game.stripWidth;
          int lastColumn = (doorRight - 1 - viewport.originX) / Game.stripWidth;
          int stripLeft = viewport.originX + Game.stripWidth * column;
          int stripRight = Game.stripWidth + stripLeft;
          int spriteRight = sprite.getWidth() + screenX;
          int rowsLeft = doorHeight;
          // Draw sprite clipped to each strip bucket it overlaps
          while (column <= lastColumn) {
            if (column >= 0 && column < viewport.strips.length && spriteRight >= stripLeft && screenX <= stripRight) {
              DrawItem item = viewport.itemPool.obtain();
              item.sprite = sprite;
              item.x = screenX;
              item.y = screenY;
              item.sortY = (short) rowY;
              item.frame = frame;
              item.transform = (byte) flip;
              item.baseY = screenY;
              viewport.strips[column].add(item);
            }
            // The sort row rises by one rowStep per strip while rowsLeft is positive, holds once
            // at zero, then falls back. For example, with doorHeight 2 the rows are base+1,
            // base+2, base+2, base+1 steps.
            rowsLeft--;
            if (rowsLeft > 0) {
              rowY += Game.rowStep;
            } else if (rowsLeft < 0) {
              rowY -= Game.rowStep;
            }
            int nextRight = Game.stripWidth + stripRight;
            column++;
            stripLeft = stripRight;
            stripRight = nextRight;
          }
        }
      } else {
        // Facings 0 and 2 draw unmirrored and 1 and 3 use transform 2.
        byte f = (facing == 0 || facing == 2) ? (byte)0 : (byte)2;
        viewport.drawSprite(sprite, screenX, screenY, offsetY + screenY, frames[frameRow][frameCol], f);
      }
    }
    // The bubble shares the walker's sort key so it layers with its owner, and it is hidden while
    // the walker is inside a door.
    if (bubbleType >= 0 && state != STATE_IN_DOOR) {
      int bw = Game.state.bubbleSprite.getWidth();
      int bh = Game.state.bubbleSprite.getHeight();
      int bx = (screenX + offsetX);
      int by = (screenY - bh);
      if (Game.viewport.intersects(bx, by, bw, bh)) {
        viewport.drawSprite(Game.state.bubbleSprite, bx, by, offsetY + screenY, bubbleType, 0);
      }
    }
  }

  @Override
  final String getName() {
    String result = "";
    switch (kind) {
      case TYPE4:
        result = Strings.get(91);
        break;
      case TYPE5:
        result = Strings.get(93);
        break;
      case TYPE6:
        result = Strings.get(95);
        break;
    }
    return result;
  }

  @Override
  final boolean isActive() {
    return true;
  }

  @Override
  final void tick() {
    if (state == STATE_INACTIVE) {
      // Example: starting from a countdown of 7, the walker tries to appear on the cursor tile on
      // the 7th tick. If that tile refuses or is occupied, a new countdown of random(20)+5 starts.
      if (--timer <= 0) {
        if (Game.grid[Game.cursorX][Game.cursorY].accepts(this) && Game.grid[Game.cursorX][Game.cursorY].isEmpty()) {
          setPosition(Game.cursorX, Game.cursorY);
          stuck = false;
          state = STATE_WANDER;
        } else {
          timer = (short) (Assets.random(20) + 5);
        }
      }
    } else if (state == STATE_WANDER) {
      // Row 0 is the standing pose while a goal is chosen.
      frameRow = 0;
      if (kind == TYPE5) {
        // Kind 5: cycle through the triggers
        if (Game.state.triggers.size() != 0) {
          int count = Game.state.triggers.size();
          // The cursor is incremented before use and shared by all kind-5 walkers. With 3
          // triggers, successive picks go 1, 2, 0, 1, so walkers spread across the triggers.
          if (++triggerCursor >= count) {
            triggerCursor = 0;
          }
          Trigger tgt = (Trigger) Game.state.triggers.elementAt(triggerCursor);
          // The static flag is raised only around this search and lowered afterwards, including
          // when no route is found.
          Road.active = true;
          route = Game.findPath(gridX, gridY, tgt.gridX, tgt.gridY);
          if (route != null) {
            // Only the first step of the route becomes the goal; later steps are taken one by one
            // in the moving state.
            goal.x = route.next.x + 0.5f;
            goal.y = route.next.y + 0.5f;
            rollSpeed();
            updateFacing();
            target = tgt;
            state = STATE_MOVING;
          } else {
            chooseGoal();
          }
          Road.active = false;
        } else {
          chooseGoal();
        }
      } else if (kind == TYPE6) {
        // Kind 6: cycle through the turrets
        if (Game.state.turrets.size() != 0) {
          int count = Game.state.turrets.size();
          if (++turretCursor >= count) {
            turretCursor = 0;
          }
          Turret tgt = (Turret) Game.state.turrets.elementAt(turretCursor);
          // A lone turret is skipped once its cooldown reaches ammoHalf; with several turrets, the
          // limit is reloadTime. A skipped turret still advances the cursor.
          if (count == 1) {
            if (tgt.cooldown >= tgt.ammoHalf) {
              tgt = null;
            }
          } else if (tgt.cooldown >= tgt.reloadTime) {
            tgt = null;
          }
          if (tgt != null) {
            Road.active = true;
            Stack.active = true;
            Turret.active = true;
            route = Game.findPath(gridX, gridY, tgt.gridX, tgt.gridY);
            if (route != null) {
              goal.x = route.next.x + 0.5f;
              goal.y = route.next.y + 0.5f;
              rollSpeed();
              updateFacing();
              target = tgt;
              state = STATE_MOVING;
            } else {
              chooseGoal();
            }
            Road.active = false;
            Stack.active = false;
            Turret.active = false;
          } else {
            chooseGoal();
          }
        } else {
          chooseGoal();
        }
      } else if (kind == TYPE4) {
        // Kind 4: cycle through the creatures, then pick a random wander tile
        if (Game.state.creatures.size() != 0) {
          int count = Game.state.creatures.size();
          Entity tgt = null;
          // Creatures are visited until visitCount reaches the creature count. The next pick is
          // then a random wander tile, and the count restarts.
          if (visitCount < count) {
            if (++creatureCursor >= count) {
              creatureCursor = 0;
            }
            Creature bee = (Creature) Game.state.creatures.elementAt(creatureCursor);
            // Only creatures on the grid with no prey assigned qualify; an unsuitable one still
            // moves the cursor but is not counted.
            if (bee.gridX >= 0 && bee.gridY >= 0 && bee.prey == null) {
              tgt = bee;
              visitCount++;
            }
          } else {
            if (Game.state.wanderTiles.size() != 0) {
              tgt = (Entity) Game.state.wanderTiles.elementAt(Assets.random(Game.state.wanderTiles.size()));
            }
            visitCount = 0;
          }
          if (tgt != null) {
            Road.active = true;
            WallBlock.showLinks = true;
            route = Game.findPath(gridX, gridY, tgt.gridX, tgt.gridY);
            if (route != null) {
              goal.x = route.next.x + 0.5f;
              goal.y = route.next.y + 0.5f;
              rollSpeed();
              updateFacing();
              target = tgt;
              state = STATE_MOVING;
            } else {
              chooseGoal();
            }
            Road.active = false;
            WallBlock.showLinks = false;
          } else {
            chooseGoal();
          }
        } else {
          chooseGoal();
        }
      } else {
        // Other kinds choose evenly between a straight-line stroll with a possible mood bubble,
        // following a creature, and seeking a door.
        int nextState = Assets.random(3);
        if (nextState == 0) {
          chooseGoal();
          int bubble = Assets.random(3);
          if (bubble == 0) {
            // Each bubble needs its own threshold: happiness below 0.5, cleanliness below 0.75, or
            // safety at most 0.6.
            if (Game.state.happiness < 0.5f) {
              showBubble(BUBBLE_HAPPY_LOW);
            }
          } else if (bubble == 1) {
            if (Game.state.cleanliness < 0.75f) {
              showBubble(BUBBLE_CLEAN_LOW);
            }
          } else if (Game.state.safety <= 0.6f) {
            showBubble(BUBBLE_CHAT);
          }
        } else if (nextState == 1) {
          if (!Game.state.creatures.isEmpty()) {
            Creature beeTgt = (Creature) Game.state.creatures.elementAt(Assets.random(Game.state.creatures.size()));
            // The route leads to the tile the creature picks, but the creature itself is kept as
            // target, so arrival starts a conversation with it.
            Entity tgt = beeTgt.pickTarget();
            if (tgt != null) {
              Road.active = true;
              route = Game.findPath(gridX, gridY, tgt.gridX, tgt.gridY);
              if (route != null) {
                goal.x = route.next.x + 0.5f;
                goal.y = route.next.y + 0.5f;
                rollSpeed();
                updateFacing();
                target = beeTgt;
                state = STATE_MOVING;
              } else {
                chooseGoal();
              }
              Road.active = false;
            } else {
              chooseGoal();
            }
          } else {
            chooseGoal();
          }
        } else if (nextState == 2) {
          // A negative entry means no particular need and sends the walker to a random door.
          byte needed = (Byte) Game.state.bubbleTypes.elementAt(Assets.random(Game.state.bubbleTypes.size()));
          if (needed >= 0) {
            // Find a door of the needed type, searching from a random index
            Game.state.requestCount++;
            if (!Game.state.doors.isEmpty()) {
              int count = Game.state.doors.size();
              // The search starts at a random index, moves downward and wraps, checking each door
              // once. For example, with 4 doors and seed 1 the order is 1, 0, 3, 2.
              int seed = Assets.random(count);
              Entity tgt = null;
              DoorTile door = null;
              while (count > 0) {
                door = (DoorTile) Game.state.doors.elementAt(seed);
                if (door.type == needed && door.canEnter(this)) {
                  tgt = door.findTarget(this);
                  if (tgt != null) {
                    break;
                  }
                }
                count--;
                seed--;
                if (seed < 0) {
                  seed = Game.state.doors.size() - 1;
                }
              }
              if (tgt != null) {
                Road.active = true;
                route = Game.findPath(gridX, gridY, tgt.gridX, tgt.gridY);
                if (route != null) {
                  goal.x = route.next.x + 0.5f;
                  goal.y = route.next.y + 0.5f;
                  rollSpeed();
                  updateFacing();
                  target = door;
                  // doorUses counts only successful routes, while requestCount counts every need.
                  Game.state.doorUses++;
                  state = STATE_MOVING;
                } else {
                  showBubbleFor(needed);
                  chooseGoal();
                }
                Road.active = false;
              } else {
                showBubbleFor(needed);
                chooseGoal();
              }
            } else {
              // No door at all — show bubble and give up
              if (bubbleType < 0) {
                // Without any doors, the complaint bubble appears only if no bubble is already
                // showing.
                showBubbleFor(needed);
              }
              chooseGoal();
            }
          } else {
            // No specific need: head for a random door
            if (!Game.state.doors.isEmpty()) {
              DoorTile door = (DoorTile) Game.state.doors.elementAt(Assets.random(Game.state.doors.size()));
              Entity tgt = door.canEnter(this) ? door.findTarget(this) : null;
              // A door whose target is the current tile is ignored, and the walker strolls
              // instead.
              if (tgt != null && (tgt.gridX != gridX || tgt.gridY != gridY)) {
                Road.active = true;
                route = Game.findPath(gridX, gridY, tgt.gridX, tgt.gridY);
                if (route != null) {
                  goal.x = route.next.x + 0.5f;
                  goal.y = route.next.y + 0.5f;
                  rollSpeed();
                  updateFacing();
                  target = door;
                  state = STATE_MOVING;
                } else {
                  chooseGoal();
                }
                Road.active = false;
              } else {
                chooseGoal();
              }
            } else {
              chooseGoal();
            }
          }
        }
      }
    } else if (state == STATE_MOVING) {
      // Leaves the tile before moving; enterTile at the end of this branch rejoins whichever tile
      // the new position lies in.
      leaveTile();
      // While walking, the speed target is re-rolled every 100 plus random(100) ticks.
      if (--timer <= 0) {
        rollSpeed();
        timer = (short) (Assets.random(100) + 100);
      }
      // Example: current 0.02, target 0.035 gives 0.025, 0.03, then 0.035, clamped so the target
      // is never overshot.
      if (currentSpeed < targetSpeed) {
        currentSpeed += ACCEL;
        if (currentSpeed > targetSpeed) {
          currentSpeed = targetSpeed;
        }
      } else if (currentSpeed > targetSpeed) {
        currentSpeed -= ACCEL;
        if (currentSpeed < targetSpeed) {
          currentSpeed = targetSpeed;
        }
      }

      // Each axis moves by the full speed toward the goal and clamps at it, so a diagonal step
      // covers up to currentSpeed on both axes.
      if (position.x < goal.x) {
        position.x += currentSpeed;
        if (position.x > goal.x) {
          position.x = goal.x;
        }
      } else if (position.x > goal.x) {
        position.x -= currentSpeed;
        if (position.x < goal.x) {
          position.x = goal.x;
        }
      }
      if (position.y < goal.y) {
        position.y += currentSpeed;
        if (position.y > goal.y) {
          position.y = goal.y;
        }
      } else if (position.y > goal.y) {
        position.y -= currentSpeed;
        if (position.y < goal.y) {
          position.y = goal.y;
        }
      }

      // Save old grid position for detecting actual movement
      byte oldGridX = gridX;
      byte oldGridY = gridY;
      // Truncation turns position into the tile indices that the grid lookups below use.
      gridX = (byte) position.x;
      gridY = (byte) position.y;

      // Target invalidation / route cleanup
      if (kind == TYPE5) {
        // If the trigger or turret no longer stands on the route's end tile, the route is dropped.
        // The walker still finishes its current step, then wanders again through the arrival check
        // below.
        if (route != null && (target.gridX != route.target.x || target.gridY != route.target.y)) {
          route.reset();
          Path.recycle(route);
          route = null;
          target = null;
        }
      } else if (kind == TYPE6) {
        if (route != null && (target.gridX != route.target.x || target.gridY != route.target.y)) {
          route.reset();
          Path.recycle(route);
          route = null;
          target = null;
        }
      } else if (kind == TYPE4) {
        // Kind 4 drops its route once the creature it heads for has left the grid (gridX below 0).
        if (route != null && target instanceof Creature && ((Creature) target).gridX < 0) {
          route.reset();
          Path.recycle(route);
          route = null;
          target = null;
        }
      } else {
        if (route != null) {
          if (target instanceof Creature) {
            if (((Creature) target).gridX < 0) {
              route.reset();
              Path.recycle(route);
              route = null;
              target = null;
            }
          } else if (target instanceof DoorTile) {
            if (((DoorTile) target).gridX < 0) {
              route.reset();
              Path.recycle(route);
              route = null;
              target = null;
            }
          }
        }
      }

      if (route != null) {
        // Waypoint-based path following
        float deltaX = Math.abs(goal.x - position.x);
        float deltaY = Math.abs(goal.y - position.y);
        // Within 0.1 of the step on both axes, the walker advances along the route. If the next
        // tile now refuses it, the whole route is abandoned.
        if (deltaX <= 0.1f && deltaY <= 0.1f) {
          route.advance();
          if (route.next != null) {
            if (Game.grid[route.next.x][route.next.y].accepts(this)) {
              goal.x = route.next.x + 0.5f;
              goal.y = route.next.y + 0.5f;
              updateFacing();
            } else {
              route.reset();
              Path.recycle(route);
              route = null;
              target = null;
              state = STATE_WANDER;
            }
          } else {
            // The route ends here. Each kind's arrival action below depends on target still being
            // set.
            Path.recycle(route);
            route = null;
            if (kind == TYPE5) {
              frameRow = 3;
              frameCol = 0;
              frameAccum = 0.0f;
              // Kind 5 pauses 50 plus random(50) ticks before dealing with the trigger.
              timer = (short) (50 + Assets.random(50));
              state = STATE_PAUSED;
            } else if (kind == TYPE6) {
              frameRow = 3;
              frameCol = 0;
              frameAccum = 0.0f;
              // Kind 6 has no timer; it stays paused until the turret's cooldown is full.
              state = STATE_PAUSED;
            } else if (kind == TYPE4) {
              if (target instanceof Creature) {
                Creature prey = (Creature) target;
                // The creature is only given a waypoint on this tile if it is still on the grid,
                // has no prey and the tile accepts it.
                if (prey.gridX >= 0 && prey.gridY >= 0 && prey.prey == null && Game.grid[gridX][gridY].accepts(prey)) {
                  Waypoint tgt = Waypoint.obtain();
                  tgt.setKind(prey.randomAnimRow());
                  tgt.setPosition(gridX, gridY);
                  prey.prey = tgt;
                }
              }
              target = null;
              state = STATE_WANDER;
            } else if (target instanceof Creature) {
              Creature conversationTarget = (Creature) target;
              showBubble(conversationTarget.isActionPending() ? BUBBLE_CONVERSATION_PENDING : BUBBLE_CONVERSATION);
              // Turns the walker toward the creature along x only, using row 3 as the talking pose
              // for 200 plus random(200) ticks.
              if (conversationTarget.position.x >= position.x) {
                facing = 1;
              } else {
                facing = 0;
              }
              target = null;
              timer = (short) (200 + Assets.random(200));
              frameRow = 3;
              frameCol = 0;
              frameAccum = 0.0f;
              state = STATE_TALKING;
            } else if (target instanceof DoorTile) {
              DoorTile door = (DoorTile) target;
              // The door is checked again on arrival because it may have filled since the route
              // was planned. If it is full, the walker goes back to wandering.
              if (door.canEnter(this)) {
                door.claim(this);
                hideBubble();
                state = STATE_IN_DOOR;
              } else {
                target = null;
                frameRow = 0;
                frameCol = 0;
                frameAccum = 0.0f;
                state = STATE_WANDER;
              }
            }
          }
        }
      } else {
        // Without a route: maybe stop on a crowded tile, then check arrival
        if (gridX != oldGridX || gridY != oldGridY) {
          // Anti-stacking — if 3+ neighbours also accept, 50% chance to cancel goal
          boolean crowded = false;
          // Crowding is judged only on the tick the walker enters a new tile, and only when that
          // tile itself accepts it.
          byte cx = gridX;
          byte cy = gridY;
          Entity curr = Game.entityAt(cx, cy);
          if (curr != null && curr.accepts(this)) {
            int crowdCount = 0;
            Entity west = Game.entityAt(cx - 1, cy);
            if (west != null && west.accepts(this)) { crowdCount++; }
            Entity east = Game.entityAt(cx + 1, cy);
            if (east != null && east.accepts(this)) { crowdCount++; }
            Entity north = Game.entityAt(cx, cy + 1);
            if (north != null && north.accepts(this)) { crowdCount++; }
            Entity south2 = Game.entityAt(cx, cy - 1);
            if (south2 != null && south2.accepts(this)) { crowdCount++; }
            // More than two of the four neighbours accepting the walker counts as crowded.
            if (crowdCount > 2) { crowded = true; }
          }
          if (crowded && Assets.random(2) != 0) {
            // Cancel goal: stop at the centre of the current tile
            goal.x = gridX + 0.5f;
            goal.y = gridY + 0.5f;
          }
        }
        // Arrival check
        float deltaX = Math.abs(goal.x - position.x);
        float deltaY = Math.abs(goal.y - position.y);
        // Arrival without a route just returns the walker to wandering, where a new goal is chosen
        // next tick.
        if (deltaX <= 0.1f && deltaY <= 0.1f) {
          state = STATE_WANDER;
        }
      }
      enterTile();
    } else if (state == STATE_PAUSED) {
      if (kind == TYPE5) {
        if (--timer <= 0) {
          // The trigger is removed only if it is still on the walker's tile when the pause ends.
          if (target.gridX == gridX && target.gridY == gridY) {
            Game.state.remove(target);
          }
          target = null;
          state = STATE_WANDER;
        }
      } else if (kind == TYPE6) {
        Turret gate = (Turret) target;
        // Each tick adds 20 to the turret's cooldown until it reaches reloadTime. For example, a
        // reloadTime of 100 with cooldown 0 takes 5 ticks.
        if (gate.cooldown < gate.reloadTime) {
          gate.cooldown += 20;
        } else {
          state = STATE_WANDER;
          target = null;
        }
      }
    } else if (state == STATE_TALKING) {
      // tick itself never moves a walker out of STATE_IN_DOOR; occupy resets it.
      if (--timer <= 0) {
        state = STATE_WANDER;
      }
    }

    if (state != STATE_INACTIVE) {
      // Any active walker standing on a tile that refuses it, or flagged stuck, is removed from
      // the game.
      if (!Game.grid[gridX][gridY].accepts(this) || stuck) {
        Game.state.remove(this);
      }
      // currentSpeed is not reset when stopping, so paused poses keep animating. Example: speed
      // 0.04 and rate 20 add 0.8 per tick, so the column changes about every 1.25 ticks.
      frameAccum += currentSpeed * FRAME_RATES[kind];
      frameCol = (byte) frameAccum;
      if (frameCol >= frames[frameRow].length) {
        frameAccum = frameCol = 0;
      }
      // The bubble timer counts down only for a visible bubble and hides it on the tick it reaches
      // zero.
      if (bubbleType >= 0 && bubbleTimer > 0 && --bubbleTimer == 0) {
        hideBubble();
      }
      drawSprite();
    }
  }

  @Override
  final void occupy() {
    // Leaves the tile only if on the grid, recycles any route, and releases a claimed door so it
    // can be used again.
    if (gridX >= 0 && gridY >= 0) {
      leaveTile();
    }
    if (route != null) {
      Path.recycle(route);
      route = null;
    }
    if (target != null && target instanceof DoorTile) {
      ((DoorTile) target).release(this);
    }
    target = null;
    state = STATE_INACTIVE;
    timer = (short) (Assets.random(20) + 5);
    gridY = -1;
    gridX = -1;
    // The bubble area is marked before the type is cleared so it repaints without the bubble. The
    // last sprite rectangle is marked for the same reason.
    if (bubbleType >= 0) {
      drawBubble();
    }
    bubbleType = BUBBLE_NONE;
    bubbleTimer = 0;
    Assets.canvas.markDirty(screenX, screenY, sprite.getWidth(), sprite.getHeight());
  }

  @Override
  final String getDescription() {
    String result = "";
    switch (kind) {
      case TYPE4:
        result = Strings.get(92);
        break;
      case TYPE5:
        result = Strings.get(94);
        break;
      case TYPE6:
        result = Strings.get(96);
        break;
    }
    return result;
  }

  @Override
  final float getRange() {
    // Kinds 4, 5 and 6 have fixed ranges; every other kind returns 0.
    float range = 0.0f;
    switch (kind) {
      case TYPE4:
        range = 3000.0f;
        break;
      case TYPE5:
        range = 2000.0f;
        break;
      case TYPE6:
        range = 2500.0f;
        break;
    }
    return range;
  }

  @Override
  final boolean isDone() {
    return true;
  }

  @Override
  final float getPower() {
    // Kinds 4, 5 and 6 have fixed power values; every other kind returns 0.
    float power = 0.0f;
    switch (kind) {
      case TYPE4:
        power = 50.0f;
        break;
      case TYPE5:
        power = 20.0f;
        break;
      case TYPE6:
        power = 15.0f;
        break;
    }
    return power;
  }
}
