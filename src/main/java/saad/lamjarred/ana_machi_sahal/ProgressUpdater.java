package saad.lamjarred.ana_machi_sahal;

/**
 * A running task which updates the track's seekbar.
 */
final class ProgressUpdater implements Runnable {
    final Audio94148 audioActivity;
    
    ProgressUpdater(Audio94148 audioActivity) {
        super();
        this.audioActivity = audioActivity;
    }
    
    @Override
    public final void run() {
        if (audioActivity.audioService != null) {
            if (audioActivity.seekBar != null) {
                int msec = audioActivity.audioService.getPosition();
                
                // -1 means no position. The bar still receives -1 and the label resets to "0:00".
                if (msec != -1) {
                    audioActivity.seekBar.setProgress(msec);
                    audioActivity.setCurrentTime(TimeFormatter.format(msec));
                } else {
                    audioActivity.seekBar.setProgress(msec);
                    audioActivity.setCurrentTime("0:00");
                }
                
                // Only the activity's positionUpdater is reposted, and only while playing, so the
                // loop stops with playback and must be posted again to resume.
                if (audioActivity.audioService.isPlaying()) {
                    // check again in 1 second
                    audioActivity.seekBar.postDelayed(audioActivity.positionUpdater,
                            1000);
                }
            } else {
                Audio94148.getLogTag();
            }
        }
    }//end run()
}
