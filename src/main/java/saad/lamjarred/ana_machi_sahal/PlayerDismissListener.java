package saad.lamjarred.ana_machi_sahal;

import android.content.DialogInterface;

/**
 * OnClickListener for track info dialog button.
 * Sets showingTrackInfo to false when the button is clicked.
 */
final class PlayerDismissListener implements DialogInterface.OnClickListener {

    private final Audio94148 player;

    PlayerDismissListener(Audio94148 player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Paired with PlayerCancelListener so the flag is cleared whether the dialog is cancelled
        // or closed by its button.
        player.showingTrackInfo = false;
    }
}
