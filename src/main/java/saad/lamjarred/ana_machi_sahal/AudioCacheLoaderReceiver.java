/*
 * Runs on the main thread and writes the AudioCacheService package fields directly. A result is
 * acted on only when its file name equals loadingFileName. Each accepted result re-broadcasts
 * through the service and then clears loading and loadingFileName. LOADED also swaps in the new
 * map and gives it a listener, because a map built from a parcel has none.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results to the service. Only broadcasts naming the file in
 * loadingFileName are acted on; stale ones are dropped.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    /**
     * The receiver keeps no state of its own; every decision reads and writes this service's
     * fields.
     */
    final AudioCacheService service;
    public AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // These literals must equal the action and extra constants in AudioCacheLoader.
        if ("saad.lamjarred.ana_machi_sahal.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.FILENAME");
            // For example, with loadingFileName "b", a LOADED for "a" is ignored and the service
            // is left as it was.
            if (filename == null || !filename.equals(service.loadingFileName))
                return;
            service.loadedFileName = filename;
            // The loaded map replaces the current one. The listener set in onCreate stayed on the
            // old map, so one is set on the new map below.
            service.cache = intent.getParcelableExtra("saad.lamjarred.ana_machi_sahal.extra.AUDIO_CACHE");
            // Clearing the pending name when it is the file just loaded keeps
            // AudioCacheSaverReceiver from starting the same load again after a save.
            if (filename.equals(service.pendingFileName))
                service.pendingFileName = "";
            service.cache.setListener(new LoadedCacheListener(this));
            service.broadcastLoaded(filename);
            // The in-flight state is cleared only after LOADED is re-broadcast.
            service.loading = false;
            service.loadingFileName = "";
        } else if ("saad.lamjarred.ana_machi_sahal.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.FILENAME");
            if (filename == null || !filename.equals(service.loadingFileName))
                return;
            service.broadcastCancelled(filename);
            service.loading = false;
            service.loadingFileName = "";
        } else if ("saad.lamjarred.ana_machi_sahal.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.FILENAME");
            if (filename == null || !filename.equals(service.loadingFileName))
                return;
            // broadcastError takes no file name, so listeners learn only that a load failed.
            service.broadcastError();
            service.loading = false;
            service.loadingFileName = "";
        }
    }
}
