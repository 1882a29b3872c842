/*
 * Draws one frame of a sprite at the widget's position, sized to that sprite; setFrame changes
 * frame and offset and asks for a repaint.
 */
package de.dordalix.game;

public class Slot extends Widget {

  Sprite sprite;
  int index;
  int offset;

  private int pressCount = 0;
  private int releaseCount = 0;
  private int holdCount = 0;

  public Slot(Sprite aSprite, int aFrameIndex) {
    sprite = aSprite;
    index = aFrameIndex;
    width = sprite.getWidth();
    height = sprite.getHeight();
  }
  
  public Slot(Sprite aSprite, int aFrameIndex, int anOffset) {
    this(aSprite, aFrameIndex);
    offset = anOffset;
  }

  @Override
  public void paint(Graphics g) {
    // Frame, offset and position are set on the sprite at each paint, so values left on it by
    // earlier drawing do not carry over.
    sprite.setFrame(index);
    sprite.frameOffset = offset;
    sprite.setPosition(left, top);
    sprite.draw(g);
  }

  @Override
  final void onTick() {
  }

  final void setFrame(int aFrameIndex, int anOffset) {
    index = aFrameIndex;
    offset = anOffset;
    requestRepaint();
  }
  
  @Override
  void clearReferences() {
    sprite = null;
  }
}
