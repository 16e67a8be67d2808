package saad.lamjarred.ana_machi_sahal;

import android.content.DialogInterface;

/**
 * OnCancelListener for track info dialog.
 * Sets showingTrackInfo to false when the dialog is canceled.
 */
final class PlayerCancelListener implements DialogInterface.OnCancelListener {

    private final Audio94148 player;

    PlayerCancelListener(Audio94148 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling skips the button's click listener, so the flag has to be cleared here as
        // well.
        player.showingTrackInfo = false;
    }
}
