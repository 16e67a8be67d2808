/*
 * Reapplies a saved vertical scroll offset to a ScrollView. player.trackInfoScrollY is read when
 * the runnable runs, not when it is built, so a later change to the field is honoured.
 */
package saad.lamjarred.ana_machi_sahal;

import android.widget.ScrollView;

/**
 * Scrolls to the saved offset player.trackInfoScrollY at x 0.
 */
final class RestoreScrollRunnable implements Runnable {

    private final Audio94148 player;
    private final ScrollView scrollView;

    RestoreScrollRunnable(Audio94148 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
