/*
 * Runs on the IntentService worker thread, one intent at a time. It takes the map from the intent,
 * serializes it with AudioCacheMap.write into the private file, and reports the outcome as an
 * in-app broadcast. The stopped flag set in onDestroy is checked before the file is opened.
 * AudioCacheSaverReceiver matches results to savingFileName and then starts any load that was
 * waiting for the save.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the file named by FILENAME in the app's files directory and
 * broadcasts SAVED with FILENAME. A missing map or a write failure broadcasts ERROR; a service
 * stopped before the write began broadcasts CANCELLED.
 */
public class AudioCacheSaver extends IntentService {
    /**
     * AudioCacheSaverReceiver compares these action and extra strings as literals, so any change
     * here must also be made there.
     */
    static final String SAVED = "saad.lamjarred.ana_machi_sahal.AudioCacheSaver.broadcast.SAVED";
    static final String CANCELLED = "saad.lamjarred.ana_machi_sahal.AudioCacheSaver.broadcast.CANCELLED";
    static final String ERROR = "saad.lamjarred.ana_machi_sahal.AudioCacheSaver.broadcast.ERROR";
    static final String EXTRA_FILENAME = "saad.lamjarred.ana_machi_sahal.extra.FILENAME";
    static final String EXTRA_AUDIO_CACHE = "saad.lamjarred.ana_machi_sahal.extra.AUDIO_CACHE";

    /** Set on the main thread in onDestroy, read by the worker. */
    private volatile boolean stopped;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A missing extra gives null, which ends in ERROR before the file is opened.
        AudioCacheMap map = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
        if (map == null) {
            broadcast(ERROR, filename);
            return;
        }
        // Checking before the file is opened means a cancelled save leaves the existing file
        // untouched.
        if (stopped) {
            broadcast(CANCELLED, filename);
            return;
        }
        try {
            // MODE_PRIVATE replaces any earlier contents of the file rather than appending to
            // them.
            DataOutputStream out = new DataOutputStream(
                    new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
            try {
                map.write(out);
            } finally {
                // close flushes the buffer, so a failure while writing out the last bytes also
                // ends in ERROR.
                out.close();
            }
        } catch (IOException e) {
            broadcast(ERROR, filename);
            return;
        }
        // SAVED goes out only after close has returned without error.
        broadcast(SAVED, filename);
    }

    /**
     * Save results carry only the file name; no map travels back.
     */
    private void broadcast(String action, String filename) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }
}
