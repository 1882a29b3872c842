package de.dordalix.game;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: makes the canvas, shows the first start-up screen and runs the loop while shown.
 */
public final class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Assets.canvas = new Canvas(this);
        Assets.options.load();
        Assets.canvas.show(new SplashScreen((byte) 0, new Event((short) 2)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnUiThread(new ShowTask(Assets.canvas));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Assets.canvas.setModal(true);
    }
}
