/*
 * Models a wall tile of one of six types that joins neighbouring walls of the same type into
 * groups, holds entities placed on it, and draws itself either as a plain sprite or as a dish with
 * arena edge pieces. activate() works out wallMask from the 3x3 neighbourhood and decides whether
 * the wall gets a Link pointing one cell outward. deactivate() then spreads the connected flag
 * from selected Roads and from connected neighbours. tick() keeps the link's screen position and
 * blocked flag current, and renderChildren() turns the mask, link state and children into drawing
 * calls. setPosition() and occupy() add the wall to, and remove it from, the shared walls and
 * linkedWalls lists in Game.state.
 */
package de.dordalix.game;

import java.util.Vector;

public final class WallBlock extends Entity {
	/**
	 * Shared by all walls; when false, isActive() returns false for every wall regardless of its
	 * mask or link.
	 */
	static boolean showLinks;
	
    /**
     * Entities stacked on this wall, newest last. It is null whenever there are none, which
     * isEmpty(), tick() and getTop() rely on. Lists come from obtainVector() and go back through
     * recycle().
     */
    Vector children;
	/**
	 * Wall type 0 to 5; it picks the sprite set, dish sprite, name and description strings, range
	 * and tier. Any other value leaves sprite null, and the lookup methods return their defaults.
	 */
	byte type;
	/**
	 * Bits 0-3 flag same-type border neighbours at offsets (-1,0), (+1,0), (0,-1) and (0,+1). Bits
	 * 4-7 flag the four corners whose three cells are not all of the same type. Zero means
	 * activate() found the wall not on a group border.
	 */
	byte wallMask;
	/**
	 * Set by activate() only on border walls that meet its run conditions, and null otherwise.
	 * While it is set, the wall is kept in Game.state.linkedWalls.
	 */
	Link link;
	/**
	 * Starts as a random variant from the type's four sprites. render() replaces it with each of
	 * the four base pieces in turn, so afterwards it holds the base+3 piece.
	 */
	private Sprite sprite;
	/**
	 * Returned by isSelected() and set by deactivate(). While it is false and a link exists,
	 * tick() and renderChildren() position and draw the link marker.
	 */
	boolean connected;

	/**
	 * Each case adds random(4) to the type's base id, choosing one of four consecutive sprites;
	 * the footprint is fixed at one by one cell.
	 */
	public WallBlock(byte t) {
		type = t;
		width = 1;
		height = 1;
		switch(t) {
		case 0:
			sprite = Assets.loadSprite(Assets.wallSprite0 + Assets.random(4));
			break;
		case 1:
			sprite = Assets.loadSprite(Assets.wallSprite1 + Assets.random(4));
			break;
		case 2:
			sprite = Assets.loadSprite(Assets.wallSprite2 + Assets.random(4));
			break;
		case 3:
			sprite = Assets.loadSprite(Assets.wallSprite3 + Assets.random(4));
			break;
		case 4:
			sprite = Assets.loadSprite(Assets.wallSprite4 + Assets.random(4));
			break;
		case 5:
			sprite = Assets.loadSprite(Assets.wallSprite5 + Assets.random(4));
			break;
		}
	}
	
	/**
	 * Only Creature children count, and with no children the result is 0. canLink() requires it to
	 * be 0.
	 */
	final int countCreatures() {
		int count = 0;
		if(children != null) {
			for(int i = children.size() - 1; i >= 0; i--) {
				if(children.elementAt(i) instanceof Creature) {
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * Placing a wall registers it in the shared walls list; occupy() takes it out again.
	 */
	@Override
	final void setPosition(int x, int y) {
		super.setPosition(x, y);
		Game.state.walls.addElement(this);
	}
	
	/**
	 * Lays out the four base pieces around the centre of a width by height area: piece 0 above, 1
	 * to the left, 2 to the right and 3 below. With a 64x48 area and 16x16 sprites, they land at
	 * (24,8), (16,16), (32,16) and (24,24).
	 */
	@Override
	final void render(Graphics g, int width, int height) {
		int halfWidth = width / 2;
		int halfHeight = height / 2;
		// Sizes are read from the current sprite before it is replaced, and they are used for all
		// four pieces.
		int spriteWidth = sprite.getWidth();
		int spriteHeight = sprite.getHeight();
		int halfSpriteWidth = sprite.getWidth() / 2;
		int halfSpriteHeight = sprite.getHeight() / 2;
		// baseId stays 0 for a type outside 0-5.
		short baseId = 0;
		if(type == 0) baseId = Assets.wallSprite0;
		else if(type == 1) baseId = Assets.wallSprite1;
		else if(type == 2) baseId = Assets.wallSprite2;
		else if(type == 3) baseId = Assets.wallSprite3;
		else if(type == 4) baseId = Assets.wallSprite4;
		else if(type == 5) baseId = Assets.wallSprite5;
		sprite = Assets.loadSprite(baseId);
		sprite.setPosition(halfWidth - halfSpriteWidth, halfHeight - spriteHeight);
		sprite.draw(g);
		sprite = Assets.loadSprite(baseId + 1);
		sprite.setPosition(halfWidth - spriteWidth, halfHeight - halfSpriteHeight);
		sprite.draw(g);
		sprite = Assets.loadSprite(baseId + 2);
		sprite.setPosition(halfWidth, halfHeight - halfSpriteHeight);
		sprite.draw(g);
		sprite = Assets.loadSprite(baseId + 3);
		sprite.setPosition(halfWidth - halfSpriteWidth, halfHeight);
		sprite.draw(g);
	}
	
	/**
	 * Draws the wall's own layer first, then updates its children through the canvas.
	 */
	@Override
	final void renderChildren(Graphics g, int x, int y, Canvas canvas) {
		// A wall with mask 0 draws only its own sprite, culled against the tile rectangle.
		if(wallMask == 0) {
			if(Game.viewport.intersects(x, y, Game.tileWidth, Game.tileHeight)) {
				sprite.setPosition(x, y);
				sprite.draw(g);
			}
		} else {
			// Border walls use the type's dish sprite, bottom-aligned to the tile, and are culled
			// against the dish's own rectangle rather than the tile.
			Sprite dish = Game.state.dishSprites[type];
			int dishY = Game.tileHeight + y - dish.getHeight();
			if(Game.viewport.intersects(x, dishY, dish.getWidth(), dish.getHeight())) {
				Sprite overlay = sprite;
				overlay.setPosition(x, y);
				overlay.draw(g);
				// height and mode go to every addPart call: mode 0 without a link, 1 with an open
				// link and 2 with a blocked link. A blocked link also lowers height by one cell,
				// back to y.
				int height = Game.cellHeight + y;
				int mode = 0;
				if(link != null) {
					if(link.blocked) {
						mode = 2;
						height -= Game.cellHeight;
					} else {
						mode = 1;
					}
				}
				// Bit 4 is set when any of the cells at (-1,0), (-1,-1) or (0,-1) differs. Bits
				// 5-7 cover the corners (0,-1)/(+1,-1)/(+1,0), (+1,0)/(+1,+1)/(0,+1) and
				// (0,+1)/(-1,+1)/(-1,0).
				boolean northEmpty = (wallMask >>> 4 & 0x1) == 1;
				boolean eastEmpty = (wallMask >>> 5 & 0x1) == 1;
				boolean southEmpty = (wallMask >>> 6 & 0x1) == 1;
				boolean westEmpty = (wallMask >>> 7 & 0x1) == 1;
				Sprite arena = Game.state.arenaSprite;
				// Arena pieces sit on a grid of four columns one cell apart (x to x3) and two rows
				// (y and h2). In most branches the right two columns repeat the left two columns'
				// frames in reverse order with transform 2.
				int x1 = x + Game.cellWidth;
				int x2 = x1 + Game.cellWidth;
				int x3 = x2 + Game.cellWidth;
				int h2 = y + Game.cellHeight;
				// Each branch handles one combination of the four corner flags. Fifteen of the
				// sixteen are covered; with all four false, no arena piece is drawn.
				if(northEmpty && eastEmpty && southEmpty && westEmpty) {
					arena.setFrame(3);
					arena.transform = 0;
					arena.setPosition(x, y);
					arena.draw(g);
					arena.setFrame(4);
					arena.transform = 0;
					arena.setPosition(x1, y);
					arena.draw(g);
					arena.setFrame(4);
					arena.transform = 2;
					arena.setPosition(x2, y);
					arena.draw(g);
					arena.setFrame(3);
					arena.transform = 2;
					arena.setPosition(x3, y);
					arena.draw(g);
					arena.setFrame(6);
					arena.transform = 0;
					arena.setPosition(x, h2);
					arena.draw(g);
					arena.setFrame(7);
					arena.transform = 0;
					arena.setPosition(x1, h2);
					arena.draw(g);
					arena.setFrame(7);
					arena.transform = 2;
					arena.setPosition(x2, h2);
					arena.draw(g);
					arena.setFrame(6);
					arena.transform = 2;
					arena.setPosition(x3, h2);
					arena.draw(g);
				} else if(!northEmpty && eastEmpty && southEmpty && westEmpty) {
					arena.setFrame(5);
					arena.transform = 2;
					arena.setPosition(x1, y);
					arena.draw(g);
					arena.setFrame(4);
					arena.transform = 2;
					arena.setPosition(x2, y);
					arena.draw(g);
					arena.setFrame(3);
					arena.transform = 2;
					arena.setPosition(x3, y);
					arena.draw(g);
					arena.setFrame(8);
					arena.transform = 2;
					arena.setPosition(x1, h2);
					arena.draw(g);
					arena.setFrame(7);
					arena.transform = 2;
					arena.setPosition(x2, h2);
					arena.draw(g);
					arena.setFrame(6);
					arena.transform = 2;
					arena.setPosition(x3, h2);
					arena.draw(g);
				} else if(northEmpty && !eastEmpty && southEmpty && westEmpty) {
					arena.setFrame(0);
					arena.transform = 0;
					arena.setPosition(x, y);
					arena.draw(g);
					arena.setFrame(1);
					arena.transform = 0;
					arena.setPosition(x1, y);
					arena.draw(g);
					arena.setFrame(1);
					arena.transform = 2;
					arena.setPosition(x2, y);
					arena.draw(g);
					arena.setFrame(0);
					arena.transform = 2;
					arena.setPosition(x3, y);
					arena.draw(g);
					arena.setFrame(6);
					arena.transform = 0;
					arena.setPosition(x, h2);
					arena.draw(g);
					arena.setFrame(7);
					arena.transform = 0;
					arena.setPosition(x1, h2);
					arena.draw(g);
					arena.setFrame(7);
					arena.transform = 2;
					arena.setPosition(x2, h2);
					arena.draw(g);
					arena.setFrame(6);
					arena.transform = 2;
					arena.setPosition(x3, h2);
					arena.draw(g);
				} else if(northEmpty && eastEmpty && !southEmpty && westEmpty) {
					arena.setFrame(3);
					arena.transform = 0;
					arena.setPosition(x, y);
					arena.draw(g);
					arena.setFrame(4);
					arena.transform = 0;
					arena.setPosition(x1, y);
					arena.draw(g);
					arena.setFrame(5);
					arena.transform = 0;
					arena.setPosition(x2, y);
					arena.draw(g);
					arena.setFrame(6);
					arena.transform = 0;
					arena.setPosition(x, h2);
					arena.draw(g);
					arena.setFrame(7);
					arena.transform = 0;
					arena.setPosition(x1, h2);
					arena.draw(g);
					arena.setFrame(8);
					arena.transform = 0;
					arena.setPosition(x2, h2);
					arena.draw(g);
				} else if(northEmpty && eastEmpty && southEmpty && !westEmpty) {
					arena.setFrame(3);
					arena.transform = 0;
					arena.setPosition(x, y);
					arena.draw(g);
					arena.setFrame(4);
					arena.transform = 0;
					arena.setPosition(x1, y);
					arena.draw(g);
					arena.setFrame(4);
					arena.transform = 2;
					arena.setPosition(x2, y);
					arena.draw(g);
					arena.setFrame(3);
					arena.transform = 2;
					arena.setPosition(x3, y);
					arena.draw(g);
					arena.setFrame(9);
					arena.transform = 0;
					arena.setPosition(x, h2);
					arena.draw(g);
					arena.setFrame(10);
					arena.transform = 0;
					arena.setPosition(x1, h2);
					arena.draw(g);
					arena.setFrame(10);
					arena.transform = 2;
					arena.setPosition(x2, h2);
					arena.draw(g);
					arena.setFrame(9);
					arena.transform = 2;
					arena.setPosition(x3, h2);
					arena.draw(g);
				} else if(!northEmpty && eastEmpty && southEmpty && !westEmpty) {
					// When the link is bridged to a selected Road, the two-corner cases use frames
					// from 12 upward in place of the plain edge frames.
					if(link != null && link.bridged) {
						arena.setFrame(17);
						arena.transform = 2;
						arena.setPosition(x1, y);
						arena.draw(g);
						arena.setFrame(16);
						arena.transform = 2;
						arena.setPosition(x2, y);
						arena.draw(g);
						arena.setFrame(15);
						arena.transform = 2;
						arena.setPosition(x3, y);
						arena.draw(g);
						arena.setFrame(22);
						arena.transform = 2;
						arena.setPosition(x2, h2);
						arena.draw(g);
						arena.setFrame(21);
						arena.transform = 2;
						arena.setPosition(x3, h2);
						arena.draw(g);
					} else {
						arena.setFrame(5);
						arena.transform = 2;
						arena.setPosition(x1, y);
						arena.draw(g);
						arena.setFrame(4);
						arena.transform = 2;
						arena.setPosition(x2, y);
						arena.draw(g);
						arena.setFrame(3);
						arena.transform = 2;
						arena.setPosition(x3, y);
						arena.draw(g);
						arena.setFrame(10);
						arena.transform = 2;
						arena.setPosition(x2, h2);
						arena.draw(g);
						arena.setFrame(9);
						arena.transform = 2;
						arena.setPosition(x3, h2);
						arena.draw(g);
					}
				} else if(!northEmpty && !eastEmpty && southEmpty && westEmpty) {
					if(link != null && link.bridged) {
						arena.setFrame(13);
						arena.transform = 2;
						arena.setPosition(x2, y);
						arena.draw(g);
						arena.setFrame(12);
						arena.transform = 2;
						arena.setPosition(x3, y);
						arena.draw(g);
						arena.setFrame(20);
						arena.transform = 2;
						arena.setPosition(x1, h2);
						arena.draw(g);
						arena.setFrame(19);
						arena.transform = 2;
						arena.setPosition(x2, h2);
						arena.draw(g);
						arena.setFrame(18);
						arena.transform = 2;
						arena.setPosition(x3, h2);
						arena.draw(g);
					} else {
						arena.setFrame(1);
						arena.transform = 2;
						arena.setPosition(x2, y);
						arena.draw(g);
						arena.setFrame(0);
						arena.transform = 2;
						arena.setPosition(x3, y);
						arena.draw(g);
						arena.setFrame(8);
						arena.transform = 2;
						arena.setPosition(x1, h2);
						arena.draw(g);
						arena.setFrame(7);
						arena.transform = 2;
						arena.setPosition(x2, h2);
						arena.draw(g);
						arena.setFrame(6);
						arena.transform = 2;
						arena.setPosition(x3, h2);
						arena.draw(g);
					}
				} else if(northEmpty && !eastEmpty && !southEmpty && westEmpty) {
					if(link != null && link.bridged) {
						arena.setFrame(12);
						arena.transform = 0;
						arena.setPosition(x, y);
						arena.draw(g);
						arena.setFrame(13);
						arena.transform = 0;
						arena.setPosition(x1, y);
						arena.draw(g);
						arena.setFrame(18);
						arena.transform = 0;
						arena.setPosition(x, h2);
						arena.draw(g);
						arena.setFrame(19);
						arena.transform = 0;
						arena.setPosition(x1, h2);
						arena.draw(g);
						arena.setFrame(20);
						arena.transform = 0;
						arena.setPosition(x2, h2);
						arena.draw(g);
					} else {
						arena.setFrame(0);
						arena.transform = 0;
						arena.setPosition(x, y);
						arena.draw(g);
						arena.setFrame(1);
						arena.transform = 0;
						arena.setPosition(x1, y);
						arena.draw(g);
						arena.setFrame(6);
						arena.transform = 0;
						arena.setPosition(x, h2);
						arena.draw(g);
						arena.setFrame(7);
						arena.transform = 0;
						arena.setPosition(x1, h2);
						arena.draw(g);
						arena.setFrame(8);
						arena.transform = 0;
						arena.setPosition(x2, h2);
						arena.draw(g);
					}
				} else if(northEmpty && eastEmpty && !southEmpty && !westEmpty) {
					if(link != null && link.bridged) {
						arena.setFrame(15);
						arena.transform = 0;
						arena.setPosition(x, y);
						arena.draw(g);
						arena.setFrame(16);
						arena.transform = 0;
						arena.setPosition(x1, y);
						arena.draw(g);
						arena.setFrame(17);
						arena.transform = 0;
						arena.setPosition(x2, y);
						arena.draw(g);
						arena.setFrame(21);
						arena.transform = 0;
						arena.setPosition(x, h2);
						arena.draw(g);
						arena.setFrame(22);
						arena.transform = 0;
						arena.setPosition(x1, h2);
						arena.draw(g);
					} else {
						arena.setFrame(3);
						arena.transform = 0;
						arena.setPosition(x, y);
						arena.draw(g);
						arena.setFrame(4);
						arena.transform = 0;
						arena.setPosition(x1, y);
						arena.draw(g);
						arena.setFrame(5);
						arena.transform = 0;
						arena.setPosition(x2, y);
						arena.draw(g);
						arena.setFrame(9);
						arena.transform = 0;
						arena.setPosition(x, h2);
						arena.draw(g);
						arena.setFrame(10);
						arena.transform = 0;
						arena.setPosition(x1, h2);
						arena.draw(g);
					}
				} else if(northEmpty && !eastEmpty && !southEmpty && !westEmpty) {
					arena.setFrame(0);
					arena.transform = 0;
					arena.setPosition(x, y);
					arena.draw(g);
					arena.setFrame(1);
					arena.transform = 0;
					arena.setPosition(x1, y);
					arena.draw(g);
					arena.setFrame(9);
					arena.transform = 0;
					arena.setPosition(x, h2);
					arena.draw(g);
					arena.setFrame(10);
					arena.transform = 0;
					arena.setPosition(x1, h2);
					arena.draw(g);
				} else if(!northEmpty && eastEmpty && !southEmpty && !westEmpty) {
					arena.setFrame(5);
					arena.transform = 2;
					arena.setPosition(x1, y);
					arena.draw(g);
					arena.setFrame(5);
					arena.transform = 0;
					arena.setPosition(x2, y);
					arena.draw(g);
				} else if(!northEmpty && !eastEmpty && southEmpty && !westEmpty) {
					arena.setFrame(1);
					arena.transform = 2;
					arena.setPosition(x2, y);
					arena.draw(g);
					arena.setFrame(0);
					arena.transform = 2;
					arena.setPosition(x3, y);
					arena.draw(g);
					arena.setFrame(10);
					arena.transform = 2;
					arena.setPosition(x2, h2);
					arena.draw(g);
					arena.setFrame(9);
					arena.transform = 2;
					arena.setPosition(x3, h2);
					arena.draw(g);
				} else if(!northEmpty && !eastEmpty && !southEmpty && westEmpty) {
					arena.setFrame(8);
					arena.transform = 2;
					arena.setPosition(x1, h2);
					arena.draw(g);
					arena.setFrame(8);
					arena.transform = 0;
					arena.setPosition(x2, h2);
					arena.draw(g);
				} else if(!northEmpty && eastEmpty && !southEmpty && westEmpty) {
					arena.setFrame(5);
					arena.transform = 2;
					arena.setPosition(x1, y);
					arena.draw(g);
					arena.setFrame(5);
					arena.transform = 0;
					arena.setPosition(x2, y);
					arena.draw(g);
					arena.setFrame(8);
					arena.transform = 2;
					arena.setPosition(x1, h2);
					arena.draw(g);
					arena.setFrame(8);
					arena.transform = 0;
					arena.setPosition(x2, h2);
					arena.draw(g);
				} else if(northEmpty && !eastEmpty && southEmpty && !westEmpty) {
					arena.setFrame(0);
					arena.transform = 0;
					arena.setPosition(x, y);
					arena.draw(g);
					arena.setFrame(1);
					arena.transform = 0;
					arena.setPosition(x1, y);
					arena.draw(g);
					arena.setFrame(9);
					arena.transform = 0;
					arena.setPosition(x, h2);
					arena.draw(g);
					arena.setFrame(10);
					arena.transform = 0;
					arena.setPosition(x1, h2);
					arena.draw(g);
					arena.setFrame(1);
					arena.transform = 2;
					arena.setPosition(x2, y);
					arena.draw(g);
					arena.setFrame(0);
					arena.transform = 2;
					arena.setPosition(x3, y);
					arena.draw(g);
					arena.setFrame(10);
					arena.transform = 2;
					arena.setPosition(x2, h2);
					arena.draw(g);
					arena.setFrame(9);
					arena.transform = 2;
					arena.setPosition(x3, h2);
					arena.draw(g);
				}
				// The low bits 0-3 choose which dish quarters are queued: bit 2 gives transform 0
				// at x, bit 1 transform 2 at x2, bit 0 transform 2 at x, and bit 3 transform 0 at
				// x2.
				int hasNorth = 0;
				hasNorth = (wallMask >>> 0 & 0x1) == 1 ? 1 : 0;
				int hasEast = 0;
				hasEast = (wallMask >>> 1 & 0x1) == 1 ? 1 : 0;
				int hasSouth = 0;
				hasSouth = (wallMask >>> 2 & 0x1) == 1 ? 1 : 0;
				int hasWest = 0;
				hasWest = (wallMask >>> 3 & 0x1) == 1 ? 1 : 0;
				// With no same-type border neighbour, all four quarters are queued, the same as
				// when every low bit is set.
				if(hasNorth == 0 && hasEast == 0 && hasSouth == 0 && hasWest == 0) {
					canvas.addPart(dish, x, dishY, height, mode, 0, x);
					canvas.addPart(dish, x, dishY, height, mode, 2, x2);
					canvas.addPart(dish, x, dishY, height, mode, 2, x);
					canvas.addPart(dish, x, dishY, height, mode, 0, x2);
				} else {
					if(hasSouth != 0) {
						canvas.addPart(dish, x, dishY, height, mode, 0, x);
					}
					if(hasEast != 0) {
						canvas.addPart(dish, x, dishY, height, mode, 2, x2);
					}
					if(hasNorth != 0) {
						canvas.addPart(dish, x, dishY, height, mode, 2, x);
					}
					if(hasWest != 0) {
						canvas.addPart(dish, x, dishY, height, mode, 0, x2);
					}
				}
				// The link marker is drawn only until the wall is connected, at the screen
				// position tick() last stored in the link.
				if(!connected && link != null) {
					canvas.drawSprite(Game.state.linkSprite, link.screenX, link.screenY, 32767, Game.state.level.kind < 5 ? 0 : 1, 0);
				}
			}
		}
		// Children are updated on every call, top of the stack first, whatever the mask and
		// whether or not the wall was on screen.
		if(children != null) {
			for(int i = children.size() - 1; i >= 0; i--) {
				((Entity) children.elementAt(i)).update(canvas);
			}
		}
	}

	/**
	 * Hit testing goes through the link only, so a wall without a link never overlaps.
	 */
	@Override
	final boolean overlaps(int x, int y, int width, int height) {
		return link != null ? link.intersects(x, y, width, height) : false;
	}

	/**
	 * Creatures may only go on walls with mask 0. A Pedestrian of kind 4 may go on a mask-0 wall
	 * or on a linked border wall. Everything else is refused.
	 */
	@Override
	final boolean accepts(Entity entity) {
		boolean result = false;
		if(entity instanceof Creature) {
			result = wallMask == 0;
		} else if(entity instanceof Pedestrian) {
			Pedestrian ped = (Pedestrian) entity;
			if(ped.kind == 4) {
				result = wallMask == 0 ? true : link != null;
			}
		}
		return result;
	}

	/**
	 * Names use string id 39 + 2*type, so type 3 reads id 45; an unknown type gives an empty
	 * string.
	 */
	@Override
	final String getName() {
		String s = "";
		switch(type) {
		case 0: s = Strings.get(39); break;
		case 1: s = Strings.get(41); break;
		case 2: s = Strings.get(43); break;
		case 3: s = Strings.get(45); break;
		case 4: s = Strings.get(47); break;
		case 5: s = Strings.get(49); break;
		}
		return s;
	}

	/**
	 * Walls match only walls of the same type. activate() also passes null from entityAt, which
	 * returns false and so counts as a differing cell.
	 */
	@Override
	final boolean sameKind(Entity entity) {
		if(entity instanceof WallBlock) {
			WallBlock wall = (WallBlock) entity;
			return wall.type == type;
		}
		return false;
	}

	/**
	 * With showLinks off, no wall is active. With it on, mask-0 walls are always active and border
	 * walls only if they have a link.
	 */
	@Override
	final boolean isActive() {
		return showLinks ? wallMask != 0 ? link != null : true : false;
	}

	@Override
	final void tick() {
		if(link != null) {
			if(!connected) {
				// The marker's top-left is the link point's screen position less half the marker
				// width, which centres the square marker on it. Its area is marked dirty so it
				// gets redrawn.
				int size = Game.state.linkSprite.getWidth();
				int half = size / 2;
				Game.pointToScreen(link.x, link.y);
				link.screenX = (short)(Game.screenPos.x - half);
				link.screenY = (short)(Game.screenPos.y - half);
				Assets.canvas.markDirty(link.screenX, link.screenY, size, size);
			}
			// blocked mirrors whether the wall holds anything: true when children exist and false
			// when empty. Only a change triggers a redraw.
			boolean fill = isEmpty();
			boolean update = false;
			if(fill && link.blocked) {
				link.blocked = false;
				update = true;
			} else if(!fill && !link.blocked) {
				link.blocked = true;
				update = true;
			}
			if(update) {
				// The redraw area is the dish's rectangle sitting just above the tile's screen
				// position.
				Game.tileToScreen(gridX, gridY);
				Sprite dish = Game.state.dishSprites[type];
				Assets.canvas.markDirty(Game.screenPos.x, Game.screenPos.y - dish.getHeight(), dish.getWidth(), dish.getHeight());
			}
		}
	}

	@Override
	final void addChild(Entity entity) {
		// A list is taken from the pool only on first use, keeping children null while the wall is
		// empty.
		if(children == null) {
			children = obtainVector();
		}
		children.addElement(entity);
	}

	/**
	 * Drops the wall from both shared lists so later passes over walls and linkedWalls skip it,
	 * then resets its grid position.
	 */
	@Override
	final void occupy() {
		super.occupy();
		Game.state.walls.removeElement(this);
		Game.state.linkedWalls.removeElement(this);
		gridX = 0;
		gridY = 0;
	}

	@Override
	final void removeChild(Entity entity) {
		if(children != null) {
			children.removeElement(entity);
			// Returning the empty list to the pool and nulling the field keeps isEmpty() true
			// exactly when nothing is left, which tick() uses to unblock the link.
			if(children.isEmpty()) {
				recycle(children);
				children = null;
			}
		}
	}

	/**
	 * Only a Creature can link, and only to a mask-0 wall that holds no creature yet.
	 */
	@Override
	final boolean canLink(Entity entity) {
		return entity instanceof Creature ? wallMask == 0 ? countCreatures() == 0 : false : false;
	}

	/**
	 * Description ids follow the names at 40 + 2*type, so type 0 reads 40 and type 5 reads 50.
	 */
	@Override
	final String getDescription() {
		String s = "";
		switch(type) {
		case 0: s = Strings.get(40); break;
		case 1: s = Strings.get(42); break;
		case 2: s = Strings.get(44); break;
		case 3: s = Strings.get(46); break;
		case 4: s = Strings.get(48); break;
		case 5: s = Strings.get(50); break;
		}
		return s;
	}

	/**
	 * Range per type; unknown types give 0, which getRadius() also turns into 0.
	 */
	@Override
	final float getRange() {
		float range = 0;
		switch(type) {
		case 0: range = 350.0F; break;
		case 1: range = 150.0F; break;
		case 2: range = 150.0F; break;
		case 3: range = 100.0F; break;
		case 4: range = 300.0F; break;
		case 5: range = 200.0F; break;
		}
		return range;
	}

	/**
	 * Tier per type; unknown types give 0.
	 */
	@Override
	final int getTier() {
		int tier = 0;
		switch(type) {
		case 0: tier = 7; break;
		case 1: tier = 3; break;
		case 2: tier = 3; break;
		case 3: tier = 2; break;
		case 4: tier = 6; break;
		case 5: tier = 4; break;
		}
		return tier;
	}

	@Override
	final boolean isPlaceable() {
		return true;
	}

	/**
	 * The copy gets a fresh random sprite variant and starts with no children, mask, link or
	 * connected flag.
	 */
	@Override
	final Entity copy() {
		return new WallBlock(type);
	}

	/**
	 * Relies on removeChild() and clearChildren() nulling the list when it empties.
	 */
	@Override
	final boolean isEmpty() {
		return children == null;
	}

	@Override
	final void clearChildren() {
		if(children != null) {
			// The field is nulled before the loop, so any removeChild reached from a child's
			// occupy() finds no list and leaves temp alone while it is walked.
			Vector temp = children;
			children = null;
			for(int i = temp.size() - 1; i >= 0; i--) {
				Entity child = (Entity) temp.elementAt(i);
				child.occupy();
			}
			// The list is emptied before it goes back to the pool.
			temp.removeAllElements();
			recycle(temp);
		}
	}

	/**
	 * Returns the most recently added child, or the wall itself when it holds nothing.
	 */
	@Override
	final Entity getTop() {
		if(children != null) {
			if(!children.isEmpty()) {
				int n = children.size() - 1;
				if(n >= 0) return (Entity) children.elementAt(n);
			}
		}
		return this;
	}

	/**
	 * A quarter of the range; for type 0 that is 350 * 0.25 = 87.5.
	 */
	@Override
	final float getRadius() {
		return getRange() * 0.25f;
	}

	/**
	 * Only walls on a group border get a mask and possibly a link; other walls have both reset in
	 * the else branch.
	 */
	@Override
	final void activate() {
		if(isHovered()) {
			// low bits: adjacent border walls of the same kind; high bits: corners touching other tiles
			wallMask = 0;
			int gx = gridX;
			int gx1 = gridX - 1;
			int gx2 = gridX + 1;
			int gy = gridY;
			int gy1 = gridY - 1;
			int gy2 = gridY + 1;
			// Offsets: n is (-1,0), e is (+1,0), s is (0,-1) and w is (0,+1). A neighbour sets a
			// low bit only if it is the same type and is itself on the border.
			Entity n = Game.entityAt(gx1, gy);
			Entity e = Game.entityAt(gx2, gy);
			Entity s = Game.entityAt(gx, gy1);
			Entity w = Game.entityAt(gx, gy2);
			boolean nn = n != null ? n.sameKind(this) ? n.isHovered() : false : false;
			boolean ee = e != null ? e.sameKind(this) ? e.isHovered() : false : false;
			boolean ss = s != null ? s.sameKind(this) ? s.isHovered() : false : false;
			boolean ww = w != null ? w.sameKind(this) ? w.isHovered() : false : false;
			if(nn) wallMask |= (1 << 0);
			if(ee) wallMask |= (1 << 1);
			if(ss) wallMask |= (1 << 2);
			if(ww) wallMask |= (1 << 3);
			int lx = -1;
			int ly = -1;
			// A link needs a straight border run through this wall, with both perpendicular cells
			// off the border, on a column whose gx is a multiple of 3. The target is the
			// perpendicular cell that is not the same type. Example: at gx 6, with border walls at
			// (5,y) and (7,y), a same-type cell at (6,y-1) and something else at (6,y+1), the
			// target is (6,y+1).
			if(nn && ee && !ss && !ww && gx % 3 == 0) {
				if(sameKind(s) && !sameKind(w)) {
					lx = gx;
					ly = gy2;
				} else if(!sameKind(s) && sameKind(w)) {
					lx = gx;
					ly = gy1;
				}
			} else if(ss && ww && !nn && !ee && gy % 3 == 0) {
				if(sameKind(n) && !sameKind(e)) {
					lx = gx2;
					ly = gy;
				} else if(!sameKind(n) && sameKind(e)) {
					lx = gx1;
					ly = gy;
				}
			}
			// An existing Link is retargeted rather than replaced, so its other fields carry over.
			if(lx != -1) {
				if(link == null) {
					link = new Link(gridX, gridY, lx, ly);
				} else {
					link.targetX = (short) lx;
					link.targetY = (short) ly;
				}
			} else if(link != null) {
				link = null;
			}
			// A corner is flagged when any of its three cells is null or of another type.
			if(!sameKind(Game.entityAt(gx1, gy)) || !sameKind(Game.entityAt(gx1, gy1)) || !sameKind(Game.entityAt(gx, gy1))) {
				wallMask |= (1 << 4);
			}
			if(!sameKind(Game.entityAt(gx, gy1)) || !sameKind(Game.entityAt(gx2, gy1)) || !sameKind(Game.entityAt(gx2, gy))) {
				wallMask |= (1 << 5);
			}
			if(!sameKind(Game.entityAt(gx2, gy)) || !sameKind(Game.entityAt(gx2, gy2)) || !sameKind(Game.entityAt(gx, gy2))) {
				wallMask |= (1 << 6);
			}
			if(!sameKind(Game.entityAt(gx, gy2)) || !sameKind(Game.entityAt(gx1, gy2)) || !sameKind(Game.entityAt(gx1, gy))) {
				wallMask |= (1 << 7);
			}
			
		} else {
			wallMask = 0;
			link = null;
		}
		// The contains check keeps the wall listed at most once in linkedWalls.
		if(link != null) {
			if(!Game.state.linkedWalls.contains(this)) {
				Game.state.linkedWalls.addElement(this);
			}
		} else {
			Game.state.linkedWalls.removeElement(this);
		}
	}

	@Override
	final void deactivate() {
		// Records whether the link target is a selected Road. The other paths in this method
		// only ever set connected, never clear it.
		if(link != null) {
			// bridged follows the current target on every call, and it selects the bridged arena
			// frames in renderChildren().
			Entity entity = Game.entityAt(link.targetX, link.targetY);
			if(entity != null && entity instanceof Road && entity.isSelected()) {
				connected = true;
				link.bridged = true;
			} else link.bridged = false;
		}
		// Connection spreads from any orthogonal same-type neighbour that is already connected. A
		// wall sees only flags set before this call, so how far one sweep spreads depends on the
		// order in which walls are visited.
		Entity sibling = Game.entityAt(gridX - 1, gridY);
		if(sibling != null && sibling.sameKind(this) && sibling.isSelected()) {
			connected = true;
		} else {
			sibling = Game.entityAt(gridX + 1, gridY);
			if(sibling != null && sibling.sameKind(this) && sibling.isSelected()) {
				connected = true;
			} else {
				sibling = Game.entityAt(gridX, gridY - 1);
				if(sibling != null && sibling.sameKind(this) && sibling.isSelected()) {
					connected = true;
				} else {
					sibling = Game.entityAt(gridX, gridY + 1);
					if(sibling != null && sibling.sameKind(this) && sibling.isSelected()) {
						connected = true;
					}
				}
			}
		}
	}

	/**
	 * Reports connected, which is what deactivate() checks on neighbours.
	 */
	@Override
	final boolean isSelected() {
		return connected;
	}

	/**
	 * True when any cell of the 3x3 block around the wall, itself included, is null or not of the
	 * same kind, so the wall lies on the edge of its group. activate() asks this both of the wall
	 * and of its neighbours.
	 */
	@Override
	final boolean isHovered() {
		for(int y = gridY - 1; y <= gridY + 1; y++) {
			for(int x = gridX - 1; x <= gridX + 1; x++) {
				Entity entity = Game.entityAt(x, y);
				if(entity == null || !entity.sameKind(this))
					return true;
			}
		}
		return false;
	}
}
