package de.dordalix.game;

/**
 * A widget showing a single line of text on top of a layer.
 */
public final class TextWidget
extends Widget {

    // The Layer the text has to render on
    private Layer layer;
    // The Label which is drawn onto the Layer
    private Label label;

    // The actual text this label contains
    private String text;

    public TextWidget() {
        label = new Label( "" );
        height = label.getHeight() + 2;
        layer = new Layer( 0, 0, 0, height, 0 );
        setSelected( false );
    }

    @Override
    final void setWidth( int width ) {
        // Called both before and after the width changes, so a repaint is requested for the old
        // extent and again for the new one.
        requestRepaint();

        this.width = width;
        layer.setWidth( width );

        requestRepaint();
    }

    @Override
    final void setPosition( int x, int y ) {
        super.setPosition( x, y );

        layer.setPosition( left, top );
        // The label sits one pixel inside the layer
        label.setPosition( left + 1, top + 1 );
    }

    final void setText( String text ) {
        // A null text throws NullPointerException here. The index only advances past kept
        // characters, so runs of breaks are all removed, e.g. "a\r\n\tb" becomes "ab".
        StringBuffer textBuffer = new StringBuffer( text );

        int length = textBuffer.length();
        int index = 0;

        // Strip line breaks and tabs so the text stays on one line
        while ( index < length ) {
            char character = textBuffer.charAt( index );
            if ( ( character == '\r' || character == '\n' || character == '\t' ) ) {
                textBuffer.delete( index, index + 1 );
                length = textBuffer.length();
            } else {
                ++index;
            }
        }

        this.text = textBuffer.toString();

        label.setText( this.text, Integer.MAX_VALUE );
    }

    @Override
    final void setEnabled( boolean enabled ) {
        super.setEnabled( enabled );
        layer.setEnabled( enabled );
        label.setEnabled( enabled );
    }

    @Override
    final void setHeight( int height ) { }

    @Override
    final void setSelected( boolean selected ) {
        if ( selected ) {
            // Selection only swaps the layer's second colour; the first stays the same in both
            // states.
            layer.setColors( 0xffffff, 0xfbaf5d );
        } else {
            layer.setColors( 0xffffff, 0 );
        }
    }

    @Override
    final void attach() {
        Assets.canvas.add( layer );
        Assets.canvas.add( label );

        layer.setParent( this );
        label.setParent( this );
    }

    @Override
    final void detach() {
        Assets.canvas.remove( layer );
        Assets.canvas.remove( label );
    }

    @Override
    final void clearReferences() {
        layer = null;
        label = null;

        text = null;
    }
}
