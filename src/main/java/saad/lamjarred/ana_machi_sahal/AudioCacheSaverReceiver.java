/*
 * Runs on the main thread and writes the AudioCacheService package fields directly. Each result is
 * accepted only when its file name equals savingFileName. The service then re-broadcasts it and
 * clears saving and savingFileName. Because a load waits while a save is in flight, all three
 * outcomes end by handing pendingFileName to startLoading.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver results for the file in savingFileName. SAVED, CANCELLED and ERROR all
 * end the save and then start any pending load, so a failed save still lets the requested file
 * load.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver {
    /**
     * The receiver keeps no state of its own; every decision reads and writes this service's
     * fields.
     */
    final AudioCacheService service;
    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // These literals must equal the action and extra constants in AudioCacheSaver.
        if ("saad.lamjarred.ana_machi_sahal.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.FILENAME");
            // A result for a file other than the one being saved is ignored, for example an old
            // SAVED arriving after a new save has started.
            if (filename == null || !filename.equals(service.savingFileName))
                return;
            // The result is re-broadcast before the saving state is cleared, the same order
            // AudioCacheLoaderReceiver uses.
            service.broadcastSaved(filename);
            service.saving = false;
            // savingFileName is cleared before startLoading, so the next save of the same file is
            // not refused.
            service.savingFileName = "";
            // if there is a pending file - load it
            if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                // startLoading refuses a file that is already loading. In that case
                // pendingFileName is still cleared here.
                service.startLoading(service.pendingFileName);
                service.pendingFileName = "";
            }
        } else if ("saad.lamjarred.ana_machi_sahal.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.FILENAME");
            if (filename == null || !filename.equals(service.savingFileName))
                return;
            service.broadcastCancelled(filename);
            service.saving = false;
            service.savingFileName = "";
            // if there is a new file - load it
            if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                service.startLoading(service.pendingFileName);
                service.pendingFileName = "";
            }
        } else if ("saad.lamjarred.ana_machi_sahal.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.FILENAME");
            if (filename == null || !filename.equals(service.savingFileName))
                return;
            // broadcastError takes no file name, so listeners learn only that a save failed.
            service.broadcastError();
            service.saving = false;
            service.savingFileName = "";
            // if there is a new file - load it
            if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                service.startLoading(service.pendingFileName);
                service.pendingFileName = "";
            }
        }

    }
}
