package saad.lamjarred.ana_machi_sahal;

import android.view.View;

/**
 * A task which toggles the visibility of the blinking view.
 */
final class BlinkRunnable implements Runnable {
    final Audio94148 audioActivity;
    
    BlinkRunnable(Audio94148 audioActivity) {
        super();
        this.audioActivity = audioActivity;
    }

    @Override
    public final void run() {
        if (audioActivity.currentTimeView != null) {
            // timeHidden acts as the blink phase: true shows the view, false hides it, and the flip
            // below makes successive runs alternate.
            if (audioActivity.timeHidden) {
                audioActivity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audioActivity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            
            audioActivity.timeHidden = audioActivity.timeHidden ? false : true;
        }
    }//end run()
}
