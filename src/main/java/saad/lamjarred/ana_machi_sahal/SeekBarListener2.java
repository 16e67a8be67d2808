/*
 * Seeks the audio service when the user drags the seek bar and shows the dragged-to time in the
 * label.
 */
package saad.lamjarred.ana_machi_sahal;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {

    private final Audio94148 player;

    SeekBarListener2(Audio94148 player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fromUser check ignores setProgress calls from ProgressUpdateRunnable, so those calls
        // never trigger a seek.
        if (fromUser && player.audioService != null) {
            if (player.isPlayingPlaylist()) {
                player.audioService.seekTo(progress);
            }
            // The label updates even when no seek is made.
            player.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
