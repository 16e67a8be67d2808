/*
 * Runs an Android service that keeps an in-memory audio cache map and drives downloads, deletions
 * and saving or loading of that map by starting other services and reacting to their broadcasts.
 * onCreate builds the map if needed, attaches a listener to it and registers receivers for
 * downloader, saver and loader broadcasts. onDestroy removes them, starts a final save and drops
 * the map. Start intents choose an action in onStartCommand. The AudioCache methods forward to the
 * map while it exists and fall back to empty defaults once it is gone. Helpers at the end announce
 * results as broadcasts with fixed action names.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as both the service and an AudioCache, so bound clients can query entries through the
 * service and never reach the map directly.
 */
public class AudioCacheService extends Service implements AudioCache {
    private final Handler handler = new Handler();
    /**
     * Returning true asks the system to call onRebind, rather than onBind, when clients bind again
     * after all of them have left.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        return true;
    }

    /**
     * Name of the file a save was last started for. startSaving ignores a request for the same
     * name, and onCreate and onDestroy reset it to "".
     */
    String savingFileName;
    boolean saving;
    /**
     * Same role as savingFileName, for loads: startLoading skips a name equal to this one.
     */
    String loadingFileName;
    boolean loading;
    /**
     * Starts empty, which requestFile treats as nothing loaded, so the first request goes straight
     * to startLoading.
     */
    String loadedFileName = "";
    /**
     * Set by requestFile when another file must be saved first, and cleared when startLoading
     * starts that name or when the request matches the loaded file.
     */
    String pendingFileName = "";

    /**
     * onCreate replaces this when it is null or the EMPTY instance. onDestroy sets it to null,
     * which is why every forwarding method below checks for null.
     */
    AudioCache cache = new AudioCacheMap();

    /**
     * A non-null receiver field means that receiver is registered. onDestroy unregisters each one
     * and sets it back to null.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // A fresh binder wrapping this service is returned for each bind.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        if (cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        // Map changes go to a listener built around this service. onDestroy detaches it before
        // dropping the map.
        cache.setListener(new ServiceCacheListener(this));
        // Each receiver is created and registered only while its field is null, so one instance is
        // never registered twice.
        if (downloaderReceiver == null) {
            // Accepts the downloader's DOWNLOADED, DOWNLOADING, CANCELLED and ERROR broadcasts.
            // The default category matches the one the sending intents add.
            IntentFilter filter = new IntentFilter("saad.lamjarred.ana_machi_sahal.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("saad.lamjarred.ana_machi_sahal.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("saad.lamjarred.ana_machi_sahal.FileDownloader.broadcast.CANCELLED");
            filter.addAction("saad.lamjarred.ana_machi_sahal.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("saad.lamjarred.ana_machi_sahal.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("saad.lamjarred.ana_machi_sahal.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("saad.lamjarred.ana_machi_sahal.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // The save state starts idle once the saver receiver is in place.
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("saad.lamjarred.ana_machi_sahal.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("saad.lamjarred.ana_machi_sahal.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("saad.lamjarred.ana_machi_sahal.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                // The load state likewise starts idle once its receiver is registered.
                loading = false;
                loadingFileName = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the three-argument overload is available. RECEIVER_NOT_EXPORTED keeps these
        // receivers from taking broadcasts sent by other apps. Older versions use the plain
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        // Clearing savingFileName here matters for the save below: without it, a loadedFileName
        // equal to the last saved name would be skipped by the duplicate check.
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // Saves the loaded file's map while cache is still set, because startSaving returns early
        // once it is null. The receivers are already gone, so this service never hears the result.
        // Nothing is saved if loadedFileName is empty.
        startSaving(loadedFileName);
        // Detach the listener first, then drop the map, so later calls on this instance become
        // no-ops.
        if (cache != null)
            cache.setListener(null);
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not restart this service with a null intent, so
        // the intent comes from an explicit start.
        String action = intent.getAction();
        if (action.equals("saad.lamjarred.ana_machi_sahal.AudioCache.action.START")) {
            // no action needed
        } else if (action.equals("saad.lamjarred.ana_machi_sahal.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to the default cache file name.
            // LOAD_CACHE below does the same.
            if (filename == null || filename.length() == 0)
                filename = "saad.lamjarred.ana_machi_sahal_cache.dat";
            startSaving(filename);
        } else if (action.equals("saad.lamjarred.ana_machi_sahal.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.FILENAME");
            if (filename == null || filename.length() == 0)
                filename = "saad.lamjarred.ana_machi_sahal_cache.dat";
            startLoading(filename);
        } else if (action.equals("saad.lamjarred.ana_machi_sahal.AudioCache.action.SET_ITEM")) {
            // not handled
        } else if (action.equals("saad.lamjarred.ana_machi_sahal.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI");
            // Both flags default to false when the extra is absent.
            boolean overwrite = intent.getBooleanExtra("saad.lamjarred.ana_machi_sahal.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("saad.lamjarred.ana_machi_sahal.extra.AUTOPLAY", false);
            startDownload(uri, overwrite, autoplay);
        } else if (action.equals("saad.lamjarred.ana_machi_sahal.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI");
            // deleteCache's boolean result is not used here.
            deleteCache(uri);
        }

        // If the process is killed, the service stays stopped until another start intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * The setters from here down to updateItem write to the map only while it exists; after
     * onDestroy they silently do nothing.
     */
    @Override
    public final void setStatus(String uri, CacheState status) {
        if (cache != null)
            cache.setStatus(uri, status);
    }

    @Override
    public final void setProgress(String uri, int progress) {
        if (cache != null)
            cache.setProgress(uri, progress);
    }

    @Override
    public final void setSaved(String uri, boolean saved) {
        if (cache != null)
            cache.setSaved(uri, saved);
    }

    @Override
    public final void setPath(String uri, String path) {
        if (cache != null)
            cache.setPath(uri, path);
    }

    @Override
    public final void setPosition(String key, int position) {
        if (cache != null)
            cache.setPosition(key, position);
    }

    @Override
    public final void updateItem(String uri, int progress, CacheState status) {
        if (cache != null) {
            cache.updateItem(uri, progress, status);
        }
    }

    @Override
    public final boolean isCached(String uri) {
        // The getters from here down to createPath return false, NONE, an empty item or "" when
        // the map is gone.
        return cache != null ? cache.isCached(uri) : false;
    }

    @Override
    public final boolean contains(String uri) {
        return cache != null ? cache.contains(uri) : false;
    }

    @Override
    public final CacheState getStatus(String uri) {
        return cache != null ? cache.getStatus(uri) : CacheState.NONE;
    }

    @Override
    public final CacheItem getItem(String uri) {
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final String getPath(String uri) {
        return cache != null ? cache.getPath(uri) : "";
    }

    @Override
    public final String getFileName(String uri) {
        return cache != null ? cache.getFileName(uri) : "";
    }

    @Override
    public final String getCacheFolder() {
        return cache != null ? cache.getCacheFolder() : "";
    }

    @Override
    public final String createPath(String uri) {
        return cache != null ? cache.createPath(uri) : "";
    }

    @Override
    public final void setListener(CacheListener listener) {
        // This stores the listener on the service itself. The map keeps the ServiceCacheListener
        // attached in onCreate.
        this.listener = listener;
    }

    CacheListener listener;

    /**
     * Returns false when the map is gone, the uri is null or empty, the network setting is off, or
     * the entry is not cached. Otherwise it returns true, even when the stored path is empty and
     * nothing is done.
     */
    public final boolean deleteCache(String uri) {
        if (cache == null || uri == null || uri.length() <= 0 || !SettingsFlags.isNetworkAllowed()
                || !cache.isCached(uri))
            return false;
        String path = cache.getPath(uri);
        if (path != null && path.length() > 0) {
            // An existing file is deleted off the calling thread by DeleteFileTask, whose callback
            // gets this service, the uri and the path. If the file is already missing, the entry
            // is reset at once to unsaved and READY.
            if (new File(path).exists()) {
                new DeleteFileTask(new DeleteCallback(this, uri, path)).execute(path);
            }
            else {
                cache.setSaved(uri, false);
                cache.setStatus(uri, CacheState.READY);
            }
        }
        return true;
    }

    /**
     * Example: with overwrite false, a cached uri and an existing file, the entry is marked READY,
     * ALREADY_IN_CACHE is broadcast with autoplay, and true is returned without checking the
     * network setting. Any other case needs the network setting, marks the entry QUEUED and starts
     * FileDownloader.
     */
    public final boolean startDownload(String uri, boolean overwrite, boolean autoplay) {
        if (cache == null || uri == null || uri.length() <= 0)
            return false;
        if (!overwrite && cache.isCached(uri)) {
            // Check if output file is already downloaded then exit
            String outputFile = cache.getPath(uri);
            // A cached entry whose file no longer exists falls through to a fresh download.
            if (new File(outputFile).exists()) {
                cache.setStatus(uri, CacheState.READY);
                // Send a message indicating that the file is already in cache
                Intent downloadedIntent = new Intent();
                downloadedIntent.setAction("saad.lamjarred.ana_machi_sahal.AudioCache.broadcast.ALREADY_IN_CACHE");
                downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                downloadedIntent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI", uri);
                downloadedIntent.putExtra("saad.lamjarred.ana_machi_sahal.extra.TO_PATH", outputFile);
                downloadedIntent.putExtra("saad.lamjarred.ana_machi_sahal.extra.AUTOPLAY", autoplay);
                sendBroadcast(downloadedIntent);
                return true;
            }
        }
        if (!SettingsFlags.isNetworkAllowed())
            return false;
        cache.setStatus(uri, CacheState.QUEUED);
        File dir = new File(cache.getCacheFolder());
        // The result of mkdirs is ignored, so a folder that already exists is not an error.
        dir.mkdirs();
        // A new path is created and recorded before the downloader starts, so the map already
        // knows where the file will land.
        String outputFile = cache.createPath(uri);
        cache.setPath(uri, outputFile);
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI", uri);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.TO_PATH", cache.getPath(uri));
        // The downloader is told to accept audio types and to treat text/html as unacceptable.
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.AUTOPLAY", autoplay);
        // The downloader always receives false here. The overwrite argument only decides whether
        // the cached-file shortcut above is skipped.
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.OVERWRITE", false);
        ArrayList<String> list = new ArrayList<String>();
        list.add("text/html");
        intent.putStringArrayListExtra("saad.lamjarred.ana_machi_sahal.extra.UNACCEPTABLE_MIME_TYPES", list);
        startService(intent);
        return true;
    }


    /**
     * Only a DOWNLOADING entry sends a CANCEL intent to FileDownloader. QUEUED and every other
     * state leave the entry as it is.
     */
    public final void cancelDownload(String uri) {
        if (cache == null || uri == null || uri.length() <= 0)
            return;
        CacheState status = cache.getStatus(uri);
        if (status == CacheState.QUEUED) {
            // Download hasn't started yet, nothing to cancel.
        } else if (status == CacheState.DOWNLOADING) {
            // The intent names both the cancel action and the FileDownloader class, so it goes
            // straight to that service.
            Intent intent = new Intent("saad.lamjarred.ana_machi_sahal.FileDownloader.action.CANCEL", null,
                    getApplicationContext(), FileDownloader.class);
            intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI", uri);
            startService(intent);
        }
    }

    /**
     * Ignores an empty name, a missing map, or a name equal to the load already started. It does
     * not compare against loadedFileName.
     */
    final void startLoading(String filename) {
        if (filename == null || filename.length() <= 0 || cache == null || filename.equals(loadingFileName))
            return;
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FILENAME", filename);
        // The load state is set before startService so that a second request for the same name is
        // skipped.
        loading = true;
        loadingFileName = filename;
        startService(intent);
        // Starting the pending file fulfils the request that requestFile deferred.
        if (filename.equals(pendingFileName))
            pendingFileName = "";
    }

    /**
     * Ignores an empty name, a missing map, or a repeat of the current save name. The whole map
     * goes into the intent as an extra, cast to AudioCacheMap.
     */
    private void startSaving(String filename) {
        if (filename == null || filename.length() <= 0 || cache == null
                || filename.equals(savingFileName)) return;
        Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.AUDIO_CACHE", (AudioCacheMap)cache);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FILENAME", filename);
        saving = true;
        savingFileName = filename;
        startService(intent);
    }

    /**
     * Example: loadedFileName "a.dat" and request "b.dat" sets pendingFileName to "b.dat" and
     * saves "a.dat". A request for "a.dat" clears any pending name, and with nothing loaded the
     * request loads directly.
     */
    public final void requestFile(String filename) {
        if (filename == null || filename.length() <= 0)
            return;
        if (loadedFileName == null || loadedFileName.length() == 0) {
            startLoading(filename);
        } else if (filename.equals(loadedFileName)) {
            pendingFileName = "";
        } else {
            pendingFileName = filename;
            startSaving(loadedFileName);
        }
    }

    //-----------------------------------------------------------------
    // Broadcast Message helpers
    //-----------------------------------------------------------------

    final void broadcastSaved(String fileName) {
        // Each helper sends an implicit broadcast carrying the default category and the extras
        // that receivers read for that event.
        Intent intent = new Intent();
        intent.setAction("saad.lamjarred.ana_machi_sahal.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }
    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("saad.lamjarred.ana_machi_sahal.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }
    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("saad.lamjarred.ana_machi_sahal.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }
    /**
     * The three error helpers share one action and differ only in the FILE and ERROR_MESSAGE
     * extras.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("saad.lamjarred.ana_machi_sahal.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FILE", "");
        sendBroadcast(intent);
    }
    final void broadcastFileError(String fileName) {
        Intent intent = new Intent();
        intent.setAction("saad.lamjarred.ana_machi_sahal.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FILE", fileName);
        sendBroadcast(intent);
    }
    final void broadcastErrorMessage(String fileName, String error) {
        Intent intent = new Intent();
        intent.setAction("saad.lamjarred.ana_machi_sahal.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.ERROR_MESSAGE", error);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FILE", fileName);
        sendBroadcast(intent);
    }
    final void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("saad.lamjarred.ana_machi_sahal.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI", uri);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.TO_PATH", path);
        sendBroadcast(intent);
    }
    final void broadcastStatusChange(String uri, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("saad.lamjarred.ana_machi_sahal.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as its enum constant name, so a receiver can turn it back into a
        // CacheState with valueOf.
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.STATUS", status.name());
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FILE", uri);
        sendBroadcast(intent);
    }
    final void broadcastDownloading(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("saad.lamjarred.ana_machi_sahal.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI", uri);
        intent.putExtra("saad.lamjarred.ana_machi_sahal.extra.TO_PATH", path);
        sendBroadcast(intent);
    }
    /**
     * Carries the same extras as the ALREADY_IN_CACHE broadcast in startDownload, including
     * autoplay, but under a different action.
     */
    final void broadcastDownloaded(String uri, String path, boolean autoplay) {
        Intent downloadedIntent = new Intent();
        downloadedIntent.setAction("saad.lamjarred.ana_machi_sahal.AudioCache.broadcast.DOWNLOADED");
        downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadedIntent.putExtra("saad.lamjarred.ana_machi_sahal.extra.FROM_URI", uri);
        downloadedIntent.putExtra("saad.lamjarred.ana_machi_sahal.extra.TO_PATH", path);
        downloadedIntent.putExtra("saad.lamjarred.ana_machi_sahal.extra.AUTOPLAY", autoplay);
        sendBroadcast(downloadedIntent);
    }
}
