/*
 * Handles the playlist manager's broadcasts and tells them apart by action string. For a loaded or
 * expanded playlist it takes the manager's current playlist and applies the activity's repeat and
 * shuffle settings to it. It then refreshes the list and indicators. It passes the playlist to the
 * audio service only when the service has none or has the same one as the activity. A failed load
 * starts expansion from resources. Error broadcasts hide the progress indicator only for expansion
 * failures.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in Audio94148.onStart for the playlist manager's results. Loaded and expanded
 * playlists replace the activity's playlist but keep the user's current repeat and shuffle modes.
 */
public class PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio94148 activity;

    public PlaylistManagerReceiver(Audio94148 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean updatePlayer;
        String action = intent.getAction();

        if ("saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the activity's playlist is replaced, so the service is compared
            // against the old playlist.
            if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null
                    || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))) {
                // True when the service is bound and has no playlist or the activity's one. A
                // service playing another playlist is left alone.
                updatePlayer = true;
            } else {
                updatePlayer = false;
            }

            // Modes are read from preferences before the swap, so the loaded playlist takes the
            // current modes and not the ones saved with it.
            RepeatMode oldRepeatMode = this.activity.getRepeatMode();
            PlayOrder oldPlayOrder = this.activity.getPlaylistMode();
            // Static, so it returns whatever the manager published last. null leaves everything
            // unchanged.
            Playlist newPlaylist = Audio94148_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(oldRepeatMode);
                // setPlayOrder reshuffles only when moving into SHUFFLE. Example: saved SEQUENTIAL
                // with the user on SHUFFLE gets a fresh order.
                this.activity.playlist.setPlayOrder(oldPlayOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);

                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                this.activity.savePlaylist();

                if (updatePlayer) {
                    // updatePlayer true means audioService was non-null when checked above.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.applyPlaylist();
                }

                this.activity.updateSeekBar();

                // The blinker restarts only when the service is paused on the activity's playlist;
                // a null blinker is skipped.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
                        && this.activity.audioService.getState() == PlayerState.Paused) {
                    if (this.activity.timeBlinker != null) {
                        this.activity.timeBlinker.start();
                    }
                }
            }
        } else if ("saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Without a usable saved copy, the playlist is rebuilt from the track resources.
            this.activity.expandPlaylist();
        } else if ("saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same rule as the load branch, decided before the swap.
            if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null
                    || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))) {
                updatePlayer = true;
            } else {
                updatePlayer = false;
            }

            RepeatMode oldRepeatMode = this.activity.getRepeatMode();
            PlayOrder oldPlayOrder = this.activity.getPlaylistMode();
            Playlist newPlaylist = Audio94148_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(oldRepeatMode);
                this.activity.playlist.setPlayOrder(oldPlayOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);

                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());

                if (updatePlayer) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.applyPlaylist();
                }
            }

            // The spinner is hidden even when the manager returns no playlist.
            this.activity.hideProgressAction();
        } else if ("saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A broadcast without a status extra does nothing.
            String status = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.STATUS");
            if (status != null) {
                // An unknown status name makes valueOf throw. Only an expansion that failed or was
                // cancelled hides the spinner.
                PlaylistStatus error = PlaylistStatus.valueOf(status);
                switch (error) {
                    // Any other status goes to default and leaves the spinner visible.
                    case CANCELLED_EXPANDING:
                    case ERROR_EXPANDING:
                        this.activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
