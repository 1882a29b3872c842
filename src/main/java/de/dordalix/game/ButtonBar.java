/*
 * Builds a full-screen widget with a background image, a wrapped title and two button slots cut
 * from the button sprite at frames 0 and 2. Each button carries the caller's action plus its own
 * press event. attach adds the four widgets to the shared canvas, layout pins the buttons to the
 * bottom corners and clearReferences drops them.
 */
package de.dordalix.game;

public final class ButtonBar extends Widget {

  private ValueField background = new ValueField(Assets.loadSprite(Assets.backgroundImage), 0, 0, Assets.screenWidth, Assets.screenHeight);
  private Label title;
  private Slot leftButton;
  private Slot rightButton;

  public ButtonBar(String aTitle, Event aLeftAction, Event aRightAction) {
    title = new Label(aTitle);
    title.wrapText();
    leftButton = new Slot(Assets.loadSprite(Assets.buttonImage), 0);
    rightButton = new Slot(Assets.loadSprite(Assets.buttonImage), 2);
    leftButton.setAction(aLeftAction);
    rightButton.setAction(aRightAction);    
    leftButton.setPressAction(new Event((short) 7));
    rightButton.setPressAction(new Event((short) 8));
  }

  @Override
  final void attach() {
    Assets.canvas.add(background);
    Assets.canvas.add(title);
    Assets.canvas.add(leftButton);
    Assets.canvas.add(rightButton);
    // The left button serves as both the left and the main target, so only the right target points
    // elsewhere.
    Assets.canvas.left = leftButton;
    Assets.canvas.main = leftButton;
    Assets.canvas.right = rightButton;
  }

  @Override
  final void layout() {
    background.setWidth(Assets.screenWidth);
    background.setHeight(Assets.screenHeight);
    leftButton.setPosition(0,  Assets.screenHeight - leftButton.getHeight());
    rightButton.setPosition(Assets.screenWidth - rightButton.getWidth(), Assets.screenHeight - rightButton.getHeight());
    title.setWidth(Assets.screenWidth);
    // The division is an integer one, so with screenHeight 480 the title centre lands at 480 / 3 *
    // 2 = 320.
    title.setPosition(Assets.centerX - title.getWidth() / 2, Assets.screenHeight / 3 * 2 - title.getHeight() / 2);
  }
  
  @Override
  final void clearReferences() {
    background = null;
    title = null;
    leftButton = null;
    rightButton = null;
  }
}
