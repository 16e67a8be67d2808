/*
 * Bridges FileDownloader broadcasts into AudioCacheService. For each action it checks that the URI
 * is an entry in service.cache, then updates that entry's status, and for DOWNLOADED also its
 * saved flag. DOWNLOADING, DOWNLOADED and ERROR are then re-announced through the service's own
 * broadcast methods. It reads the cache through the service field rather than holding the map, so
 * it always sees the service's current cache.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tracks FileDownloader progress for each URI. Broadcasts for URIs that are not in the cache map
 * are ignored.
 */
public class FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The service whose cache is updated and whose broadcasts are sent.
     */
    final AudioCacheService service;
    public FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("saad.lamjarred.ana_machi_sahal.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI");
            // The cache is read without a null check, so this relies on the receiver being
            // unregistered in onDestroy before the cache is nulled.
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                // The path is forwarded exactly as FileDownloader sent it, without checking it
                // against the entry's stored path.
                String path = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.TO_PATH");
                service.cache.setStatus(uri, CacheState.DOWNLOADING);
                service.broadcastDownloading(uri, path);
            }
        }
        if ("saad.lamjarred.ana_machi_sahal.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String uri = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                String path = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.TO_PATH");
                // The entry is marked saved before its status changes to DOWNLOADED.
                service.cache.setSaved(uri, true);
                service.cache.setStatus(uri, CacheState.DOWNLOADED);
                // A missing AUTOPLAY extra reads as false, so the file is then only downloaded and
                // not played.
                boolean autoplay = intent.getBooleanExtra("saad.lamjarred.ana_machi_sahal.extra.AUTOPLAY", false);
                service.broadcastDownloaded(uri, path, autoplay);
            }
        }
        else if ("saad.lamjarred.ana_machi_sahal.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                // A cancel is recorded in the cache only. No AudioCache broadcast is sent for it.
                service.cache.setStatus(uri, CacheState.CANCELLED);
            }
        } else if ("saad.lamjarred.ana_machi_sahal.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                // The status is set before any broadcast, so the entry already reads ERROR when
                // the broadcast is handled.
                service.cache.setStatus(uri, CacheState.ERROR);
                String msg = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.ERROR_MESSAGE");
                // With no error message, a generic ERROR with an empty FILE extra is sent.
                if (msg != null && msg.length() > 0) {
                    // The message is the downloader's text, for example "Unacceptable content
                    // type: " followed by the header value, or an exception's toString.
                    service.broadcastFileError(msg);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
