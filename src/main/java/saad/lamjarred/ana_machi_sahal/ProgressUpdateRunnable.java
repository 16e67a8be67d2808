/*
 * Sets the seek bar and time label from the service's position, then reposts
 * player.positionUpdater after 1000 ms while the service is playing.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Periodically updates seek bar progress and current time display.
 */
final class ProgressUpdateRunnable implements Runnable {
    private final Audio94148 player;

    ProgressUpdateRunnable(Audio94148 player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int position = player.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows "0:00"
                // instead of a formatted time.
                if (position != -1) {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime(TimeFormatter.format(position));
                } else {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime("0:00");
                }
                // Once playback is not playing, nothing is reposted and updates stop until posted
                // again.
                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(player.positionUpdater, 1000);
                }
            } else {
                // Without a seek bar nothing is updated, and nothing is reposted.
                Audio94148.getLogTag();
            }
        }
    }
}
