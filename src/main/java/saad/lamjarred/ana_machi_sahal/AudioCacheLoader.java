/*
 * Runs on the IntentService worker thread, one intent at a time. It opens the private file, parses
 * it with AudioCacheMap.read, and reports the result by an in-app broadcast. The stopped flag
 * links the main thread's onDestroy to the worker, so a load that was cut short is reported
 * instead of delivered. AudioCacheLoaderReceiver matches each result to the service's pending load
 * by file name.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map file named by FILENAME from the app's files directory and broadcasts it as
 * LOADED with FILENAME and AUDIO_CACHE. A missing file loads as an empty map. A read failure
 * broadcasts ERROR; a service stopped before the read ended broadcasts CANCELLED.
 */
public class AudioCacheLoader extends IntentService {
    /**
     * AudioCacheLoaderReceiver compares these action and extra strings as literals, so any change
     * here must also be made there.
     */
    static final String LOADED = "saad.lamjarred.ana_machi_sahal.AudioCacheLoader.broadcast.LOADED";
    static final String CANCELLED = "saad.lamjarred.ana_machi_sahal.AudioCacheLoader.broadcast.CANCELLED";
    static final String ERROR = "saad.lamjarred.ana_machi_sahal.AudioCacheLoader.broadcast.ERROR";
    static final String EXTRA_FILENAME = "saad.lamjarred.ana_machi_sahal.extra.FILENAME";
    static final String EXTRA_AUDIO_CACHE = "saad.lamjarred.ana_machi_sahal.extra.AUDIO_CACHE";

    /** Set on the main thread in onDestroy, read by the worker. */
    private volatile boolean stopped;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no file name, so there is nothing to load.
        if (intent == null)
            return;
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap map;
        try {
            // openFileInput opens a file in the app's private files directory; when the file is
            // missing it throws before any stream exists, so no close is needed on that path.
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
            try {
                map = AudioCacheMap.read(in);
            } finally {
                // Closing in finally releases the file even when read throws partway through.
                in.close();
            }
        } catch (FileNotFoundException e) {
            // First start: no file yet.
            map = new AudioCacheMap();
        } catch (IOException e) {
            broadcast(ERROR, filename, null);
            return;
        }
        // stopped is only checked after the whole file has been read, so a cancelled load still
        // does the full read and then discards the map.
        if (stopped)
            broadcast(CANCELLED, filename, null);
        else
            broadcast(LOADED, filename, map);
    }

    /**
     * setPackage limits delivery to this app's own receivers. Only LOADED carries the map;
     * CANCELLED and ERROR carry just the file name.
     */
    private void broadcast(String action, String filename, AudioCacheMap map) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_FILENAME, filename);
        if (map != null)
            intent.putExtra(EXTRA_AUDIO_CACHE, map);
        sendBroadcast(intent);
    }
}
