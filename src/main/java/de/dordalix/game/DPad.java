package de.dordalix.game;

/**
 * A d-pad made of eight buttons placed around one center button,
 * with an optional extra button below it.
 */
public final class DPad
extends Widget {

    Button topLeft;
    private Button topRight;
    private Button bottomRight;
    private Button bottomLeft;
    private Button bottomMid;
    private Button topMid;
    private Button leftMid;
    private Button rightMid;
    private Button center;
    private Button extra;

    public DPad() {
        // Uses the shared pad sprite and leaves the extra button out.
        this( Core.loadSprite( Core.PAD ) );
    }

    public DPad( Sprite baseSprite, Sprite extraSprite ) {
        this( baseSprite );
        extra = new Button( extraSprite );
    }

    private DPad( Sprite baseSprite ) {
        width = baseSprite.getWidth();
        height = baseSprite.getHeight();

        // The index given to each button runs clockwise from 0 at top-left to 7 at the left side,
        // with 8 for the center.
        topLeft = new Button( baseSprite, 0, 0 );
        topRight = new Button( baseSprite, 2, 0 );
        bottomRight = new Button( baseSprite, 4, 0 );
        bottomLeft = new Button( baseSprite, 6, 0 );

        topMid = new Button( baseSprite, 1, 0, width, baseSprite.getHeight() );
        bottomMid = new Button( baseSprite, 5, 0, width, baseSprite.getHeight() );

        leftMid = new Button( baseSprite, 7, 0, baseSprite.getWidth(), height );
        rightMid = new Button( baseSprite, 3, 0, baseSprite.getWidth(), height );

        center = new Button( baseSprite, 8, 0, width, height );
    }

    /**
     * The widget's own box is the center button; the other eight sit outside it, so the pad
     * reaches beyond left and top. With left 50 and a 20 pixel wide corner sprite, topLeft lands
     * at x 30.
     */
    private void layoutButtons() {
        // Position the TopLeft Button
        topLeft.setPosition( left - topLeft.getWidth(), top - topLeft.getHeight() );
        // Position the TopRight Button
        topRight.setPosition( left + width, top - topRight.getHeight() );
        // Position the BottomLeft Button
        bottomLeft.setPosition( left - bottomLeft.getWidth(), top + height );
        // Position the BottomRight Button
        bottomRight.setPosition( left + width, top + height );

        // Position the MiddleTopButton
        topMid.setPosition( left, top - topMid.getHeight() );
        // Position the MiddleBottomButton
        bottomMid.setPosition( left, top + height );
        // Position the MiddleLeftButton
        leftMid.setPosition( left - leftMid.getWidth(), top );
        // Position the MiddleRightButton
        rightMid.setPosition( left + width, top );

        // Position the Center Button
        center.setPosition( left, top );

        // Sizes are reapplied on every layout so the edge buttons keep spanning the center after
        // setWidth or setHeight.
        center.setWidth( width );
        center.setHeight( height );
        topMid.setWidth( width );
        bottomMid.setWidth( width );
        leftMid.setHeight( height );
        rightMid.setHeight( height );

        if ( extra != null ) {
            // The integer division happens first: a width of 30 puts the extra button 21 pixels
            // along, not 22.
            extra.setPosition( bottomMid.getLeft() + ( width / 4 ) * 3, bottomMid.getTop() );
        }
    }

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

    @Override
    final void setHeight( int height ) {
        this.height = height;
        layoutButtons();
    }

    @Override
    final void attach() {
        Core.ui.add( this, center );
        Core.ui.add( this, topLeft );
        Core.ui.add( this, topRight );
        Core.ui.add( this, bottomLeft );
        Core.ui.add( this, bottomRight );
        Core.ui.add( this, leftMid );
        Core.ui.add( this, rightMid );
        Core.ui.add( this, topMid );
        Core.ui.add( this, bottomMid );
        // The extra button exists only when built with the two-sprite constructor.
        if ( extra != null ) {
            Core.ui.add( this, extra );
        }
    }

    @Override
    final void detach() {
        Core.ui.remove( center );
        Core.ui.remove( topLeft );
        Core.ui.remove( topRight );
        Core.ui.remove( bottomLeft );
        Core.ui.remove( bottomRight );
        Core.ui.remove( leftMid );
        Core.ui.remove( rightMid );
        Core.ui.remove( topMid );
        Core.ui.remove( bottomMid );
        if ( extra != null ) {
            Core.ui.remove( extra );
        }
    }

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
