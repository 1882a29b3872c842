package de.dordalix.game;

/**
 * Shows one frame of a sprite, with an optional frame offset, sized to that sprite.
 */
public class Slot extends Widget {

  Sprite surface;
  int index;
  int offset;

  private int pressCount = 0;
  private int releaseCount = 0;
  private int holdCount = 0;

  public Slot(Sprite aFrame, int aFrameIndex) {
    surface = aFrame;
    index = aFrameIndex;
    width = surface.getWidth();
    height = surface.getHeight();
  }
  
  public Slot(Sprite aFrame, int aFrameIndex, int anOffset) {
    this(aFrame, aFrameIndex);
    offset = anOffset;
  }

  @Override
  public void paint(Graphics g) {
    // The frame, offset and position are written onto the sprite right before drawing, so each
    // paint uses this slot's own values.
    surface.setFrame(index);
    surface.frameOffset = offset;
    surface.setPosition(left, top);
    surface.draw(g);
  }

  @Override
  final void onTick() {
  }

  final void setPosition2(int anIndex, int anOffset) {
    index = anIndex;
    offset = anOffset;
    requestRepaint();
  }
  
  @Override
  void clearReferences() {
    surface = null;
  }
}
