/*
 * Connects the audio activity to its cache service. On connect it casts the binder to get the
 * AudioCacheService, marks the service bound and requests a cache file. On disconnect it clears
 * the bound flag and the activity's cache state.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A connection for the audio cache service.
 */
final class CacheServiceConnection implements ServiceConnection {
    final Audio94148 audioActivity;
    
    CacheServiceConnection(Audio94148 audioActivity) {
        super();
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires the binder to be a ServiceBinder whose service is an
        // AudioCacheService; any other binder throws ClassCastException.
        audioActivity.audioCacheService = (saad.lamjarred.ana_machi_sahal.AudioCacheService) ((saad.lamjarred.ana_machi_sahal.ServiceBinder) binder).getService();
        audioActivity.cacheServiceBound = true;
        audioActivity.audioCacheService.requestFile("Audio94147_cache.dat");
        Audio94148.getPlayerType();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audioActivity.cacheServiceBound = false;
        audioActivity.clearCacheState();
        Audio94148.getPlayerType();
    }
}
