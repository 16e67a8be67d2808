/*
 * Toggles currentTimeView between VISIBLE and INVISIBLE on each run, keeping the current state in
 * player.timeHidden, so running it repeatedly makes the time label blink.
 */
package saad.lamjarred.ana_machi_sahal;

import android.view.View;

/**
 * Toggles visibility of currentTimeView on each run.
 */
final class BlinkRunnable2 implements Runnable {
    private final Audio94148 player;

    BlinkRunnable2(Audio94148 player) {
        this.player = player;
    }

    @Override
    public void run() {
        // A null view leaves timeHidden untouched, so the next run starts from the same state.
        if (player.currentTimeView != null) {
            if (player.timeHidden) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the label's layout space, so nearby views do not shift while it
                // blinks.
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            player.timeHidden = !player.timeHidden;
        }
    }
}
