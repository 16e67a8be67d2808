package saad.lamjarred.ana_machi_sahal;

import android.content.DialogInterface;

/**
 * OnCancelListener for loading dialog.
 * Cancels the track info loading task when the dialog is canceled.
 */
final class CancelLoadListener implements DialogInterface.OnCancelListener {

    private final Audio94148 player;

    CancelLoadListener(Audio94148 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Does nothing when no task exists. After cancel the task reference stays set, and dialog
        // 3 is removed last.
        if (player.infoTask != null) {
            player.infoTask.cancel(true);
            player.resetTrackInfoView();
            player.resetTrackInfo();
            player.removeDialog(3);
        }
    }
}
