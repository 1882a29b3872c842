/*
 * Implements a road tile on the game grid. activate picks its sprite from which of its four
 * neighbours are roads or overlap it. The tile adds itself to Game.state.wanderTiles when
 * positioned and removes itself when occupied. It keeps a child list of entities that is created
 * on the first addChild and recycled once it empties, so children is null exactly when the tile
 * has no children. accepts admits only Pedestrian instances. deactivate sets connected when the
 * tile is under the cursor or next to a selected road. isPressed and getParent look at the
 * children for a selectable entity.
 */
package de.dordalix.game;

import java.util.Vector;

/**
 * A road tile. Picks its sprite from the neighbouring roads and can hold
 * child entities.
 */
public final class Road
extends Entity {

    /**
     * Starts as the horizontal tile and is replaced on each activate call.
     */
    private Sprite sprite;
    private Vector children;

    /**
     * This class only ever sets it to true, in deactivate; isSelected reports it.
     */
    boolean connected;

    // Shared flag reported by isActive()
    static boolean active;

    public Road() {
        sprite = Assets.loadSprite( Assets.TILE_HORIZONTAL );
    }

    /**
     * Each call appends this tile to Game.state.wanderTiles again; occupy removes one occurrence.
     */
    @Override
    final void setPosition( int x, int y ) {
        super.setPosition( x, y ); // set the position of this tile
        Game.state.wanderTiles.addElement( this );
    }

    /**
     * Uses half of x and y as the center point. For example, x=64, y=48 and a 16x16 sprite draw at
     * (24,16).
     */
    @Override
    final void render( Graphics g, int x, int y ) {
        // draw the road sprite centered in the given extent
        sprite.setPosition( x / 2 - sprite.getWidth() / 2, y / 2 - sprite.getHeight() / 2 );
        sprite.draw( g );
    }

    /**
     * The tile is drawn at (x, y) only when that tile-sized rectangle intersects the viewport.
     * Children are updated regardless, from last to first. Going backward, removing the current or
     * a later element during update does not shift the children not yet visited.
     */
    @Override
    final void renderChildren( Graphics g, int x, int y, Canvas event ) {

        if ( Game.viewport.intersects( x, y, Game.tileWidth, Game.tileHeight ) ) {
            sprite.setPosition( x, y );
            sprite.draw( g );
        }

        if ( children != null ) {
            for ( int index = children.size() - 1; index >= 0; --index ) {
                ( ( Entity ) children.elementAt( index ) ).update( event );
            }
        }
    }

    @Override
    final boolean accepts( Entity other ) {
        return other instanceof Pedestrian;
    }

    @Override
    final String getName() {
        return Strings.get( 29 );
    }

    @Override
    final boolean sameKind( Entity other ) {
        return other instanceof Road;
    }

    @Override
    final boolean isActive() {
        return active;
    }

    /**
     * The Vector comes from obtainVector on first use, which keeps children null while the tile is
     * empty.
     */
    @Override
    final void addChild( Entity child ) {
        if ( children == null ) {
            children = obtainVector();
        }
        children.addElement( child );
    }

    /**
     * An occupied tile is no longer offered as a wander tile.
     */
    @Override
    final void occupy() {
        super.occupy();
        Game.state.wanderTiles.removeElement( this );
    }

    /**
     * Once the last child is removed, the Vector goes back through recycle and children becomes
     * null again. isEmpty depends on this.
     */
    @Override
    final void removeChild( Entity child ) {
        if ( children != null ) {
            children.removeElement( child );
            if ( children.isEmpty() ) {
                recycle( children );
                children = null;
            }
        }
    }

    @Override
    final String getDescription() {
        return Strings.get( 34 );
    }

    @Override
    final float getRange() {
        return 100;
    }

    @Override
    final int getTier() {
        return 1;
    }

    @Override
    final boolean isPlaceable() {
        return true;
    }

    @Override
    final Entity copy() {
        return new Road();
    }

    @Override
    final boolean isEmpty() {
        // Works only because removeChild and clearChildren null the list as soon as it empties.
        return children == null;
    }

    @Override
    final void clearChildren() {
        if ( children != null ) {
            Vector oldChildren = children;
            // The field is cleared before the children are occupied, so any call back into this
            // road during the loop sees no children. The old Vector is then emptied and recycled.
            children = null;
            for ( int index = oldChildren.size() - 1; index >= 0; --index ) {
                ( ( Entity ) oldChildren.elementAt( index ) ).occupy();
            }
            oldChildren.removeAllElements();
            recycle( oldChildren );
        }
    }

    @Override
    final void activate() {
        // Neighbour coordinates one cell away on each axis; entityAt may return null for an empty
        // cell.
        int left = gridX - 1;
        int right = gridX + 1;
        int top = gridY - 1;
        int bottom = gridY + 1;

        Entity leftBorder = Game.entityAt( left, gridY );
        Entity rightBorder = Game.entityAt( right, gridY );
        Entity topBorder = Game.entityAt( gridX, top );
        Entity bottomBorder = Game.entityAt( gridX, bottom );

        // A side counts when the neighbour is a Road, or when it overlaps the span between its
        // cell and this one.
        boolean hasLeft = leftBorder != null &&
            ( leftBorder.sameKind( this ) || leftBorder.overlaps( left, gridY, gridX, gridY ) );
        boolean hasRight = rightBorder != null &&
            ( rightBorder.sameKind( this ) || rightBorder.overlaps( right, gridY, gridX, gridY ) );
        boolean hasTop = topBorder != null &&
            ( topBorder.sameKind( this ) || topBorder.overlaps( gridX, top, gridX, gridY ) );
        boolean hasBottom = bottomBorder != null &&
            ( bottomBorder.sameKind( this ) || bottomBorder.overlaps( gridX, bottom, gridX, gridY ) );

        // Four sides give the crossing, and three sides give the NO_ variant for the missing side.
        // The four two-sided corners follow. Anything left with no top or bottom is horizontal,
        // which includes an isolated tile or a left-right pair. Everything else is vertical. For
        // example, left and top give WEST_NORTH, and top alone gives VERTICAL.
        if ( hasLeft && hasRight && hasTop && hasBottom ) {
            sprite = Assets.loadSprite( Assets.TILE_ALL );
        } else if ( hasLeft && hasRight && hasTop && !hasBottom ) {
            sprite = Assets.loadSprite( Assets.TILE_NO_SOUTH );
        } else if ( hasLeft && hasRight && !hasTop && hasBottom ) {
            sprite = Assets.loadSprite( Assets.TILE_NO_NORTH );
        } else if ( hasLeft && !hasRight && hasTop && hasBottom ) {
            sprite = Assets.loadSprite( Assets.TILE_NO_EAST );
        } else if ( !hasLeft && hasRight && hasTop && hasBottom ) {
            sprite = Assets.loadSprite( Assets.TILE_NO_WEST );
        } else if ( !hasLeft && hasRight && hasTop && !hasBottom ) {
            sprite = Assets.loadSprite( Assets.TILE_EAST_NORTH );
        } else if ( hasLeft && !hasRight && hasTop && !hasBottom ) {
            sprite = Assets.loadSprite( Assets.TILE_WEST_NORTH );
        } else if ( !hasLeft && hasRight && !hasTop && hasBottom ) {
            sprite = Assets.loadSprite( Assets.TILE_EAST_SOUTH );
        } else if ( hasLeft && !hasRight && !hasTop && hasBottom ) {
            sprite = Assets.loadSprite( Assets.TILE_WEST_SOUTH );
        } else if ( !hasTop && !hasBottom ) {

            // Without vertical neighbours the road stays horizontal

            sprite = Assets.loadSprite( Assets.TILE_HORIZONTAL );

        } else {
            sprite = Assets.loadSprite( Assets.TILE_VERTICAL );
        }
    }

    @Override
    final void deactivate() {
        // Being under the cursor is enough. Otherwise the left, right, top and bottom neighbours
        // are checked in turn, and the first selected Road among them sets the flag. Nothing here
        // clears it.
        if ( gridX == Game.cursorX && gridY == Game.cursorY ) {
            connected = true;
        } else {
            Entity leftBorder = Game.entityAt( gridX - 1, gridY );
            if ( leftBorder != null && leftBorder.sameKind( this ) && leftBorder.isSelected() ) {
                connected = true;
            } else {
                Entity rightBorder = Game.entityAt( gridX + 1, gridY );
                if ( rightBorder != null && rightBorder.sameKind( this ) && rightBorder.isSelected() ) {
                    connected = true;
                } else {
                    Entity topBorder = Game.entityAt( gridX, gridY - 1 );
                    if ( topBorder != null && topBorder.sameKind( this ) && topBorder.isSelected() ) {
                        connected = true;
                    } else {
                        Entity bottomBorder = Game.entityAt( gridX, gridY + 1 );
                        if ( bottomBorder != null && bottomBorder.sameKind( this ) && bottomBorder.isSelected() ) {
                            connected = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    final boolean isSelected() {
        return connected;
    }

    /**
     * True as soon as any child is selectable; the children are scanned from last to first.
     */
    @Override
    final boolean isPressed() {
        if ( children != null ) {
            for ( int index = children.size() - 1; index >= 0; --index ) {
                if ( ( ( Entity ) children.elementAt( index ) ).isSelectable() ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first selectable child in list order, or null when there is none or the list is
     * null. It finds a child exactly when isPressed is true.
     */
    @Override
    final Entity getParent() {
        if ( children != null ) {
            for ( int index = 0, size = children.size(); index < size; ++index ) {
                Entity entity = ( Entity ) children.elementAt( index );
                if ( entity.isSelectable() ) {
                    return entity;
                }
            }
        }
        return null;
    }
}
