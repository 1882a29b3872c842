/*
 * A Runnable that makes the given canvas reload when it runs.
 */
package de.dordalix.game;

final class RefreshTask implements Runnable {

    private Canvas owner;

    RefreshTask(Canvas owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.reload();
    }

}
