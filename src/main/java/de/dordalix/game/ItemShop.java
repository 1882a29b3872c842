/*
 * Shows a browsable shop of turrets. The list and its order depend on the level's kind, and the
 * current offer's name, stats, description and a preview drawn into the shared playfield image are
 * shown. Navigation moves offerIndex one step within bounds and calls refresh and layout to
 * rebuild the labels and preview. fire posts the current offer inside a (short) 103 event and
 * fireRelease posts a (short) 127 event, each wrapped in a (short) 53 event addressed to
 * Game.state.
 */
package de.dordalix.game;

public final class ItemShop extends ScrollPanel {

  private int offerIndex;
  private Entity[] offers;

  private Label nameLabel;
  private Label statsLabel;
  private Label descLabel;

  public ItemShop(Level aLevel) {
    setTitle(Strings.get(134));
    // Kinds 0, 2, 3, 4 and 5 get their own lists; every other kind, 1 included, gets the full list
    // of seven turrets.
    if (aLevel.kind == 0) {
      offers = new Entity[]{new Turret((byte) 1), new Turret((byte) 0), new Turret((byte) 2)};
    } else if (aLevel.kind == 2) {
      offers = new Entity[]{new Turret((byte) 1), new Turret((byte) 6), new Turret((byte) 0)};
    } else if (aLevel.kind == 3) {
      offers = new Entity[]{new Turret((byte) 4), new Turret((byte) 1), new Turret((byte) 6), new Turret((byte) 0)};
    } else if (aLevel.kind == 4) {
      offers = new Entity[]{new Turret((byte) 4), new Turret((byte) 1), new Turret((byte) 3), new Turret((byte) 6), new Turret((byte) 0)};
    } else if (aLevel.kind == 5) {
      offers = new Entity[]{new Turret((byte) 4), new Turret((byte) 1), new Turret((byte) 3), new Turret((byte) 6), new Turret((byte) 0), new Turret((byte) 2)};
    } else {
      offers = new Entity[]{new Turret((byte) 4), new Turret((byte) 1), new Turret((byte) 3), new Turret((byte) 6), new Turret((byte) 0), new Turret((byte) 2), new Turret((byte) 5)};
    }
    nameLabel = new Label("");
    statsLabel = new Label("");
    statsLabel.alignment = 20;
    descLabel = new Label("");
    addItem(nameLabel);
    addItem(Game.state.playfield);
    addItem(statsLabel);
    addItem(descLabel);
    // offerIndex starts at 0, which every list contains.
    refresh();
  }

  private void refresh() {
    Entity item = offers[offerIndex];
    nameLabel.setText(item.getName());
    // Three lines, each after its string label: the range after a dollar sign, then the tier, then
    // the reload time.
    statsLabel.setText(Strings.get(125).concat(": $").concat(String.valueOf(item.getRange())).concat("\n")
      .concat(Strings.get(126)).concat(": ").concat(String.valueOf(item.getTier())).concat("\n")
      .concat(Strings.get(135)).concat(": ").concat(String.valueOf(item.getReloadTime())));
    descLabel.setText("\n".concat(item.getDescription()));
    // The shared preview image is cleared to black, then the current offer draws itself over it at
    // full size.
    Graphics playfieldGraphics = Game.state.playfield.createGraphics();
    playfieldGraphics.setColor(0x000000);
    playfieldGraphics.fillRect(0, 0, Game.state.playfield.getWidth(), Game.state.playfield.getHeight());
    item.render(playfieldGraphics, Game.state.playfield.getWidth(), Game.state.playfield.getHeight());
  }

  @Override
  final void fire() {
    Assets.post(new Event((short) 53, new Object[] { Game.state, new Event((short) 103, offers[offerIndex]) }));
  }

  @Override
  final void fireRelease() {
    Assets.post(new Event((short) 53, new Object[] { Game.state, new Event((short) 127) }));
  }


  @Override
  final void activateNext() {
    // Steps back one offer and stops at the first; activatePrev does the same.
    if (offerIndex > 0) {
      offerIndex--;
      refresh();
      layout();
    }
  }

  @Override
  final void activatePrev() {
    activateNext();
  }

  @Override
  final void activateCurrent() {
    // Steps forward one offer and stops at the last; activateSelected does the same.
    if (offerIndex < offers.length - 1) {
      offerIndex++;
      refresh();
      layout();
    }
  }

  @Override
  final void activateSelected() {
    activateCurrent();
  }

  @Override
  final void attach() {
    // The preview is redrawn on attach, since the shared playfield image may have been drawn over
    // by another panel since construction.
    refresh();
    super.attach();
  }
  
  @Override
  final void clearReferences() {
    super.clearReferences();
    nameLabel = null;
    statsLabel = null;
    descLabel = null;
    offers = null;
  }

  @Override
  final void updateScrollButtons() {
    // The parent's button states are overridden by the offer position: index 0 disables the left
    // button, and with seven offers index 6 disables the right.
    super.updateScrollButtons();
    leftButton.setEnabled(offerIndex > 0);
    rightButton.setEnabled(offerIndex < offers.length - 1);
  }
}
