package saad.lamjarred.ana_machi_sahal;

import android.widget.SeekBar;

/**
 * A listener for track's seekbar.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio94148 audioActivity;
    
    SeekBarListener(Audio94148 audioActivity) {
        super();
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (fromUser) {
            // If this progress change came from the user rather than from
            // code, seek the player service there while a playlist plays.
            if (audioActivity.audioService != null) {
                // The player seeks only while a playlist plays, but the time label follows the
                // thumb whenever the service is bound. Progress is in milliseconds, matching
                // ProgressUpdater.
                if (audioActivity.isPlayingPlaylist()) {
                    audioActivity.audioService.seekTo(progress);
                }
                
                audioActivity.setCurrentTime(TimeFormatter.format(progress));
            }
        }
    }// end onProgressChanged(SeekBar, int, boolean)

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
