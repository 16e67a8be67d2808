package saad.lamjarred.ana_machi_sahal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A connection for the audio cache service.
 */
final class CacheServiceConnection implements ServiceConnection {
    final Audio94147 audioActivity;
    
    CacheServiceConnection(Audio94147 audioActivity) {
        super();
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Same binder cast as the player connection: the binder must be a ServiceBinder wrapping
        // an AudioCacheService.
        audioActivity.cacheService = (saad.lamjarred.ana_machi_sahal.AudioCacheService) ((saad.lamjarred.ana_machi_sahal.ServiceBinder) binder).getService();
        audioActivity.cacheEnabled = true;
        // The cache file is requested as soon as the connection exists.
        audioActivity.cacheService.requestFile("Audio94147_cache.dat");
        Audio94147.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audioActivity.cacheEnabled = false;
        // The flag is cleared before the service reference is dropped.
        audioActivity.clearCacheService();
        Audio94147.getPlaybackMode();
    }
}
