package saad.lamjarred.ana_machi_sahal;

import android.view.View;

/**
 * A task which toggles the visibility of the blinking view.
 */
final class BlinkRunnable implements Runnable {
    final Audio94147 audioActivity;
    
    BlinkRunnable(Audio94147 audioActivity) {
        super();
        this.audioActivity = audioActivity;
    }

    @Override
    public final void run() {
        if (audioActivity.trackInfoView != null) {
            // loading acts as the blink phase: true shows the view, false hides it, and the flip
            // below makes successive runs alternate.
            if (audioActivity.loading) {
                audioActivity.trackInfoView.setVisibility(View.VISIBLE);
            } else {
                audioActivity.trackInfoView.setVisibility(View.INVISIBLE);
            }
            
            audioActivity.loading = audioActivity.loading ? false : true;
        }
    }//end run()
}
