/*
 * Binds the player to the audio service and reconciles playlists on connect. The service's
 * playlist is either filled from the player's playlist when it is empty, or adopted when
 * updateFrom reports a change. An initial sync runs if needsInitialSync is set.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection handler for Audio94148.
 * Manages binding to the audio service and playlist synchronization.
 */
final class PlayerServiceConnection2 implements ServiceConnection {

    private final Audio94148 player;

    PlayerServiceConnection2(Audio94148 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        player.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
        player.serviceBound = true;

        player.updateSeekBar();
        Audio94148.getLogTag();

        // If the audio service is paused, update the playback UI
        if (player.audioService.getState() == PlayerState.Paused) {
            player.updatePlaybackUi();
        }

        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();

            // An absent or empty service playlist receives the player's playlist, which is then
            // refreshed and tagged with the player type.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setPlayerType(Audio94148.getPlayerType());
            } else {
                // A true result from updateFrom makes the player and its adapter share the
                // service's playlist object.
                if (player.playlist.updateFrom(servicePlaylist)) {
                    player.playlist = servicePlaylist;
                    player.audioService.refresh();
                    player.audioService.setPlayerType(Audio94148.getPlayerType());

                    PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }

            if (player.needsInitialSync) {
                player.performInitialSync();
                player.refreshAfterSync();
            }
        }

        // Runs on every connect, even when player.playlist is null.
        player.updateControls();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its reference.
        player.serviceBound = false;
    }
}
