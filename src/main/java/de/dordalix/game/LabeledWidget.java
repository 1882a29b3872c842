/*
 * Shows an icon slot, a value field and a text label together as one focusable row. The value
 * field sits at a computed x offset, the icon is centered over it, and the label follows to its
 * right, with all three centered vertically in the widget's box. The box size comes from the value
 * field and the label, and layoutContent places the three children again whenever the width or
 * position changes. attach puts the children on the canvas and makes this widget their parent, so
 * their repaints take this widget's bounds into account. fire posts the action unless configure
 * has set suppressAction.
 */
package de.dordalix.game;

public final class LabeledWidget extends Widget
{
    private Slot iconSprite;
    private Label labelText;
    private ValueField valueField;
        
    private boolean suppressAction;
    private int alignment = 17;

    /**
     * Builds the widget the same way as the five-argument constructor, then replaces the default
     * alignment flags.
     */
    public LabeledWidget(Sprite iconSprite, int iconFrame, Sprite valueSprite, String labelText, Event action, int alignment) {
        this(iconSprite, iconFrame, valueSprite, labelText, action);
        this.alignment = alignment;
    }

    private void layoutContent()
    {
        int offset = left;
        // Bit 1 centers the value field and label horizontally.
        if ((alignment & 1) != 0) {
            // For example, left 0, width 100, a 16-wide field and a 40-wide label give 50 - 28 =
            // 22.
            offset = (left + width / 2) - (valueField.getWidth() + labelText.getWidth()) / 2;
        }
        // Centers on the midline, so top 10, height 20 and a field 8 high give y = 10 + 10 - 4 =
        // 16.
        valueField.setPosition(offset, top + height / 2 - valueField.getHeight() / 2);
        iconSprite.centerOn(valueField);
        labelText.setPosition(offset + valueField.getWidth(), top + height / 2 - labelText.getHeight() / 2);
    }

    @Override
    final void setWidth(int width) {
        // Repaints the old area before the size changes and the new area after it.
        requestRepaint();
        this.width = width;
        // The label gets whatever width the value field leaves, and the height is taken again from
        // the children, since setHeight ignores requests.
        labelText.setWidth(width - valueField.getWidth());
        height = Math.max(valueField.getHeight(), labelText.getHeight());
        requestRepaint();
        layoutContent();
    }

    @Override
    final void setHeight(int height) {
    }

    @Override
    final void setPosition(int x, int y)
    {
        super.setPosition(x, y);
        layoutContent();
    }

    @Override
    final void setEnabled(boolean value) {
        super.setEnabled(value);   
        iconSprite.setEnabled(value);
        labelText.setEnabled(value);
        valueField.setEnabled(value);
    }

    @Override
    final void setSelected(boolean value) {
        // Selection is kept only as the value field's enabled flag, which the constructor starts
        // as false.
        valueField.setEnabled(value);   
    }

    /**
     * Changes the icon frame and the label's text offset after construction; passing true for
     * suppressAction makes fire do nothing.
     */
    final void configure(boolean suppressAction, int iconFrame, int textOffset) {
        iconSprite.setFrame(iconFrame, 0);
        labelText.setOffset(textOffset);
        this.suppressAction = suppressAction;
    }

    @Override
    final void fire() {
        if (!suppressAction) Assets.post(action);
    }
    
    @Override
    final void attach() {
        Assets.canvas.add(valueField);
        Assets.canvas.add(iconSprite);
        Assets.canvas.add(labelText);
        valueField.setParent(this);
        iconSprite.setParent(this);
        labelText.setParent(this);
    }

    @Override
    final void detach() {
        Assets.canvas.remove(valueField);
        Assets.canvas.remove(iconSprite);
        Assets.canvas.remove(labelText);
    }

    public LabeledWidget(Sprite iconSprite, int iconFrame, Sprite valueSprite, String labelText, Event action) {
        this.iconSprite = new Slot(iconSprite, iconFrame);
        this.labelText = new Label(labelText);
        this.labelText.alignment = 20;
        valueField = new ValueField(valueSprite);
        valueField.setEnabled(false);
        // The starting box fits the value field and the label side by side; positions are set only
        // once setPosition or setWidth runs layoutContent.
        width = (valueField.getWidth()
               + this.labelText.getWidth());
        height = Math.max(
            valueField.getHeight(),
            this.labelText.getHeight());
        focusable = true;
        setAction(action);
    }
    
    @Override
    final void clearReferences() {
        // Only the three children are dropped; any later layout, enable or attach call would use
        // the null fields.
        iconSprite = null;
        labelText = null;
        valueField = null;
    }
}
