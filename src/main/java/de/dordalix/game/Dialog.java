/*
 * Shows a scrollable dialog with a title, an optional entity preview and a text label, and turns
 * the two button presses into batches of events posted through Assets. fire answers the press with
 * the left-button events and fireRelease with the right-button events; each batch begins with the
 * same (short) 111 event.
 */
package de.dordalix.game;

public final class Dialog extends ScrollPanel {

  private Label textLabel;
  private Event[] leftButtons;
  private Event[] rightButtons;

  public Dialog(String aTitle, Entity anEntity, String aText, Event[] leftButtons, Event[] rightButtons) {
    setTitle(aTitle);
    textLabel = new Label(aText);
    this.leftButtons = leftButtons;
    this.rightButtons = rightButtons;
    // The preview draws into the shared Game.state.playfield image, first cleared to black, then
    // filled by the entity at the image's full size.
    if (anEntity != null) {
      Graphics playfieldGraphics = Game.state.playfield.createGraphics();
      playfieldGraphics.setColor(0x000000);
      playfieldGraphics.fillRect(0, 0, Game.state.playfield.getWidth(), Game.state.playfield.getHeight());
      anEntity.render(playfieldGraphics, Game.state.playfield.getWidth(), Game.state.playfield.getHeight());
      addItem(Game.state.playfield);
    }
    addItem(textLabel);
  }

  @Override
  final void fire() {
    // Closing the dialog comes first, then the button's own events.
    int eventCount = (leftButtons != null ? leftButtons.length : 0) + 1;
    Event[] events = new Event[eventCount];
    int j = 0;
    // Every event, including the close event, is wrapped in the same (short) 53 event addressed to
    // Game.state.
    events[j++] = new Event((short) 53, new Object[] { Game.state, new Event((short) 111) });
    if (leftButtons != null) {
      for (int i = 0; i < leftButtons.length; i++) {
        events[j++] = new Event((short) 53, new Object[] { Game.state, leftButtons[i] });
      }
    }
    Assets.post(events);

  }

  @Override
  final void fireRelease() {
    // Built the same way as in fire, but from rightButtons.
    int eventCount = (rightButtons != null ? rightButtons.length : 0) + 1;
    Event[] events = new Event[eventCount];
    int j = 0;
    events[j++] = new Event((short) 53, new Object[] { Game.state, new Event((short) 111) });
    if (rightButtons != null) {
      for (int i = 0; i < rightButtons.length; i++) {
        events[j++] = new Event((short) 53, new Object[] { Game.state, rightButtons[i] });
      }
    }
    Assets.post(events);

  }

  @Override
  final void clearReferences() {
    // The parent's references are cleared first, then this dialog's own labels and event arrays.
    super.clearReferences();
    textLabel = null;
    leftButtons = null;
    rightButtons = null;
  }
}
