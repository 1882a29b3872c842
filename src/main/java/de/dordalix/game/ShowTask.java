/*
 * A Runnable that clears the canvas's modal flag, then displays it.
 */
package de.dordalix.game;

final class ShowTask implements Runnable {

    private Canvas owner;

    ShowTask(Canvas owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.setModal(false);
        owner.display();
    }

}
