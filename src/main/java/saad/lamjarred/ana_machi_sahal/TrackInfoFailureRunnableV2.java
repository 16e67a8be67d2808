/*
 * Removes dialog 3, then shows a long toast saying track info could not be loaded, with the player
 * as Context.
 */
package saad.lamjarred.ana_machi_sahal;

import android.widget.Toast;

/**
 * Closes the loading dialog and shows an error toast.
 */
final class TrackInfoFailureRunnableV2 implements Runnable {
    private final Audio94148 player;

    TrackInfoFailureRunnableV2(Audio94148 player) {
        this.player = player;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before the toast appears.
        player.removeDialog(3);

        Toast.makeText(player,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
