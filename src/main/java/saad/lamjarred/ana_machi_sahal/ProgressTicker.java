/*
 * Repeats a callback on the main looper. start runs it at once, and each run posts the next one
 * 500 ms later, so at most one tick is pending until stop removes it.
 */
package saad.lamjarred.ana_machi_sahal;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on the main thread now and then every 500 ms until stop() is called.
 */
final class ProgressTicker {
    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable target;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            target.run();
            // The next tick is posted after the target returns, so a slow target pushes later
            // ticks back instead of stacking them up.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    ProgressTicker(Runnable target) {
        this.target = target;
    }

    /** Starts ticking; a second start restarts it rather than adding a second tick. */
    void start() {
        handler.removeCallbacks(tick);
        tick.run();
    }

    void stop() {
        handler.removeCallbacks(tick);
    }
}
