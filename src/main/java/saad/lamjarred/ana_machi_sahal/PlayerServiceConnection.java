/*
 * Connects the audio activity to its playback service and reconciles their playlists. On connect
 * it stores the service, marks it bound, refreshes the seek bar, and refreshes the playback UI if
 * the service is paused. If the activity has a playlist, it hands that list to a service that has
 * none, or adopts the service's list in the activity and its adapter when isSameAs reports a
 * match. Controls are updated last, and disconnect only clears the bound flag.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio94148 audioActivity;
    
    PlayerServiceConnection(Audio94148 audioActivity) {
        super();
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audioActivity.audioService = (saad.lamjarred.ana_machi_sahal.AudioService) ((saad.lamjarred.ana_machi_sahal.ServiceBinder) binder).getService();
        audioActivity.serviceBound = true;
        audioActivity.updateSeekBar();
        Audio94148.getLogTag();
        if (audioActivity.audioService.getState() == PlayerState.Paused) {
            audioActivity.updatePlaybackUi();
        }
        
        if ((audioActivity.playlist != null) && (audioActivity.audioService != null)) {            
            Playlist serviceList = audioActivity.audioService.getPlaylist();

            // A null service list and an empty one are handled alike: the activity's list is
            // pushed to the service.
            if ((serviceList == null) || (serviceList.size() == 0)) {
                audioActivity.audioService.setPlaylist(audioActivity.playlist);
                audioActivity.audioService.refresh();
                audioActivity.audioService.setPlayerType(Audio94148.getPlayerType());
            } else {
                // When the lists do not match, neither side's playlist is changed.
                if (audioActivity.playlist.isSameAs(serviceList)) {
                    audioActivity.playlist = serviceList;
                    audioActivity.audioService.refresh();
                    audioActivity.audioService.setPlayerType(Audio94148.getPlayerType());
                    Audio94148.getPlayerType();
                    
                    PlaylistAdapter adapter =
                        (PlaylistAdapter)audioActivity.getListAdapter();
                    
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }
            Audio94148.getPlayerType();
            // The initial sync runs whenever needsInitialSync is set and the activity has a
            // playlist, whichever playlist branch was taken above.
            if (audioActivity.needsInitialSync) {
                audioActivity.performInitialSync();
                audioActivity.refreshAfterSync();
            }
        }
        audioActivity.updateControls();
    } // end onServiceConnected(ComponentName, IBinder)
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audioActivity.serviceBound = false;
    }
}
