/*
 * Builds an on-screen d-pad from one base sprite: eight fields surround a center field, and an
 * optional extra field sits below. Every field gets the same base sprite with a different index
 * argument. The corner fields keep their own size, while the edge and center fields are stretched
 * to the pad's width or height. Every setter (position, width and height) re-runs layoutButtons,
 * so the surrounding fields always follow the center rectangle. attach and detach add or remove
 * every field on Assets.canvas, and clearReferences drops them.
 */
package de.dordalix.game;

/**
 * A d-pad made of eight buttons placed around one center button,
 * with an optional extra button below it.
 */
public final class DPad
extends Widget {

    ValueField topLeft;
    private ValueField topRight;
    private ValueField bottomRight;
    private ValueField bottomLeft;
    private ValueField bottomMid;
    private ValueField topMid;
    private ValueField leftMid;
    private ValueField rightMid;
    private ValueField center;
    private ValueField extra;

    /**
     * Uses the Assets.PAD sprite and no extra field, so extra stays null; attach, detach and
     * layoutButtons check for that.
     */
    public DPad() {
        this( Assets.loadSprite( Assets.PAD ) );
    }

    /**
     * The extra field is created after the private constructor has sized the pad. Like the other
     * fields, it gets no position until a setter runs layoutButtons.
     */
    public DPad( Sprite baseSprite, Sprite extraSprite ) {
        this( baseSprite );
        extra = new ValueField( extraSprite );
    }

    /**
     * width and height start at the base sprite's size, so at construction the stretched edge and
     * center fields match the corner size. No layout happens here; positions are assigned by the
     * first setPosition, setWidth or setHeight call.
     */
    private DPad( Sprite baseSprite ) {
        width = baseSprite.getWidth();
        height = baseSprite.getHeight();

        topLeft = new ValueField( baseSprite, 0, 0 );
        topRight = new ValueField( baseSprite, 2, 0 );
        bottomRight = new ValueField( baseSprite, 4, 0 );
        bottomLeft = new ValueField( baseSprite, 6, 0 );

        topMid = new ValueField( baseSprite, 1, 0, width, baseSprite.getHeight() );
        bottomMid = new ValueField( baseSprite, 5, 0, width, baseSprite.getHeight() );

        leftMid = new ValueField( baseSprite, 7, 0, baseSprite.getWidth(), height );
        rightMid = new ValueField( baseSprite, 3, 0, baseSprite.getWidth(), height );

        center = new ValueField( baseSprite, 8, 0, width, height );
    }

    /**
     * The center occupies (left, top, width, height) and the other fields sit outside it. Example:
     * left=50, top=40, width=30, height=30 and 10x10 corners give topLeft at (40,30), topRight at
     * (80,30), bottomLeft at (40,70) and bottomRight at (80,70).
     */
    private void layoutButtons() {
        // Position the TopLeft ValueField
        topLeft.setPosition( left - topLeft.getWidth(), top - topLeft.getHeight() );
        // Position the TopRight ValueField
        topRight.setPosition( left + width, top - topRight.getHeight() );
        // Position the BottomLeft ValueField
        bottomLeft.setPosition( left - bottomLeft.getWidth(), top + height );
        // Position the BottomRight ValueField
        bottomRight.setPosition( left + width, top + height );

        // Position the MiddleTopButton
        topMid.setPosition( left, top - topMid.getHeight() );
        // Position the MiddleBottomButton
        bottomMid.setPosition( left, top + height );
        // Position the MiddleLeftButton
        leftMid.setPosition( left - leftMid.getWidth(), top );
        // Position the MiddleRightButton
        rightMid.setPosition( left + width, top );

        // Position the Center ValueField
        center.setPosition( left, top );

        // Re-stretches the center and edge fields to the current width and height, so a setWidth
        // or setHeight call resizes them too. The corner fields keep their size. Positions set
        // above do not depend on these sizes, so this order is safe.
        center.setWidth( width );
        center.setHeight( height );
        topMid.setWidth( width );
        bottomMid.setWidth( width );
        leftMid.setHeight( height );
        rightMid.setHeight( height );

        if ( extra != null ) {
            // Sets the extra field's left edge three quarters of the way across the bottom edge
            // field. Integer division happens first: width=30 gives 30/4=7, times 3 is 21, so its
            // left is bottomMid's left plus 21.
            extra.setPosition( bottomMid.getLeft() + ( width / 4 ) * 3, bottomMid.getTop() );
        }
    }

	/**
	 * Stores the width without calling super, then lays everything out again around the new width.
	 */
	@Override
    final void setWidth( int width ) {
        this.width = width;
        layoutButtons();
    }

    @Override
    final void setPosition( int left, int top ) {
        super.setPosition( left, top );
        layoutButtons();
    }

    /**
     * Same as setWidth but for the height; the left and right edge fields and the center are
     * re-stretched vertically.
     */
    @Override
    final void setHeight( int height ) {
        this.height = height;
        layoutButtons();
    }

    /**
     * Registers every field with the canvas and passes this pad along with each one. The center is
     * added first. The extra field is added only when it exists.
     */
    @Override
    final void attach() {
        Assets.canvas.add( this, center );
        Assets.canvas.add( this, topLeft );
        Assets.canvas.add( this, topRight );
        Assets.canvas.add( this, bottomLeft );
        Assets.canvas.add( this, bottomRight );
        Assets.canvas.add( this, leftMid );
        Assets.canvas.add( this, rightMid );
        Assets.canvas.add( this, topMid );
        Assets.canvas.add( this, bottomMid );
        if ( extra != null ) {
            Assets.canvas.add( this, extra );
        }
    }

    /**
     * Removes the same fields that attach added, using the single-argument remove.
     */
    @Override
    final void detach() {
        Assets.canvas.remove( center );
        Assets.canvas.remove( topLeft );
        Assets.canvas.remove( topRight );
        Assets.canvas.remove( bottomLeft );
        Assets.canvas.remove( bottomRight );
        Assets.canvas.remove( leftMid );
        Assets.canvas.remove( rightMid );
        Assets.canvas.remove( topMid );
        Assets.canvas.remove( bottomMid );
        if ( extra != null ) {
            Assets.canvas.remove( extra );
        }
    }

	/**
	 * Nulls every field after the superclass cleanup, so any later setter or attach would
	 * dereference null in layoutButtons.
	 */
	@Override
    final void clearReferences() {
        super.clearReferences();

        topLeft = null;
        topRight = null;
        bottomLeft = null;
        bottomRight = null;
        topMid = null;
        bottomMid = null;
        leftMid = null;
        rightMid = null;
        center = null;
        extra = null;
    }
}
