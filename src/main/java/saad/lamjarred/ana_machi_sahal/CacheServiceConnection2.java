package saad.lamjarred.ana_machi_sahal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles cache service connect/disconnect lifecycle.
 */
final class CacheServiceConnection2 implements ServiceConnection {
    private final Audio94148 player;

    CacheServiceConnection2(Audio94148 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        // cacheServiceBound follows the cache binding, and requestFile is called with the same fixed
        // name on every connect.
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
        player.cacheServiceBound = true;
        player.audioCacheService.requestFile("Audio94148_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Disconnect clears readiness first, then drops the cache state held by the player.
        player.cacheServiceBound = false;
        player.clearCacheState();
    }
}
