/*
 * Keeps one CacheItem per URI and lets callers change an entry one field at a time. Every setter
 * goes through item(), which creates the entry on first touch, and then through changed(), which
 * reports the URI and its status to the single listener. Getters never add entries; a missing URI
 * returns defaults such as NONE, "" or CacheItem.empty(). write/read and writeToParcel/CREATOR
 * store each entry's fields in the same order, and each reader must follow its writer field for
 * field.
 */
package saad.lamjarred.ana_machi_sahal;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache map: URI to CacheItem. It travels in intents as a Parcelable and is stored in
 * its file by AudioCacheSaver/AudioCacheLoader as plain DataOutputStream records. Files live in
 * the "audio_cache" folder under java.io.tmpdir, which Android sets to the app's cache directory.
 * Methods are synchronized: the service's main thread, CacheSyncTaskV2's worker and the saver
 * reach the same map.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
    /** Shared empty map; AudioCacheService replaces it with its own map. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * LinkedHashMap keeps insertion order, so files and parcels list entries in the order they
     * were first added, and readers restore that order. Setting a field on an existing URI does
     * not move its entry.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    /**
     * Only one listener is held at a time, and null means nobody is notified. It is not written to
     * files or parcels, so a map from read or CREATOR has no listener until setListener is called.
     */
    private CacheListener listener;

    AudioCacheMap() {
    }

    /** The entry for uri, added when missing. */
    private CacheItem item(String uri) {
        // item() is called only from synchronized setters, so this get-then-put runs under the
        // map's lock.
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem(uri);
            items.put(uri, item);
        }
        return item;
    }

    /**
     * This runs inside the setter's lock, on whichever thread made the change. Every setter
     * reports the current status, even when only progress, path or position changed.
     */
    private void changed(CacheItem item) {
        if (listener != null)
            listener.onStatusChanged(item.uri, item.status);
    }

    @Override
    public synchronized void setStatus(String uri, CacheState status) {
        CacheItem item = item(uri);
        item.status = status;
        changed(item);
    }

    @Override
    public synchronized void setProgress(String uri, int progress) {
        CacheItem item = item(uri);
        item.progress = progress;
        changed(item);
    }

    @Override
    public synchronized void setSaved(String uri, boolean saved) {
        CacheItem item = item(uri);
        item.saved = saved;
        changed(item);
    }

    @Override
    public synchronized void setPath(String uri, String path) {
        CacheItem item = item(uri);
        item.path = path;
        changed(item);
    }

    @Override
    public synchronized void setPosition(String uri, int position) {
        CacheItem item = item(uri);
        item.position = position;
        changed(item);
    }

    @Override
    public synchronized void updateItem(String uri, int progress, CacheState status) {
        CacheItem item = item(uri);
        item.progress = progress;
        item.status = status;
        changed(item);
    }

    @Override
    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        // The path is checked for emptiness before a File is built from it. For example, an entry
        // that is saved and has a path is still not cached once its file has been deleted.
        return item != null && item.saved && item.path.length() > 0 && new File(item.path).exists();
    }

    @Override
    public synchronized boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized CacheState getStatus(String uri) {
        CacheItem item = items.get(uri);
        // A missing URI returns NONE and adds no entry.
        return item != null ? item.status : CacheState.NONE;
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // A missing URI returns CacheItem.empty() without adding an entry.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized String getPath(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.path : "";
    }

    @Override
    public synchronized String getFileName(String uri) {
        CacheItem item = items.get(uri);
        // Returns only the last name component of the path, for example "3f2a.mp3" from
        // "…/audio_cache/3f2a.mp3". It returns "" for a missing entry or an empty path.
        return item != null && item.path.length() > 0 ? new File(item.path).getName() : "";
    }

    @Override
    public String getCacheFolder() {
        return new File(System.getProperty("java.io.tmpdir"), "audio_cache").getPath();
    }

    /**
     * The hex hash of the URI, plus the extension of its last path segment, in getCacheFolder().
     */
    @Override
    public String createPath(String uri) {
        String name = Uri.parse(uri).getLastPathSegment();
        int dot = name != null ? name.lastIndexOf('.') : -1;
        // Only the last dot counts: "a.tar.gz" gives ".gz", and "live" gives "".
        // Integer.toHexString prints a negative hash as eight hex digits in two's complement.
        String extension = dot >= 0 ? name.substring(dot) : "";
        return new File(getCacheFolder(), Integer.toHexString(uri.hashCode()) + extension).getPath();
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /** Writes the entries as records: count, then uri, path, status, progress, saved, position. */
    synchronized void write(DataOutputStream out) throws IOException {
        // The count comes first so that read knows how many records follow.
        out.writeInt(items.size());
        for (CacheItem item : items.values()) {
            out.writeUTF(item.uri);
            out.writeUTF(item.path);
            // Status is stored by constant name, so reading it back depends on CacheState keeping
            // those names.
            out.writeUTF(item.status.name());
            out.writeInt(item.progress);
            out.writeBoolean(item.saved);
            out.writeInt(item.position);
        }
    }

    /** Reads a map written by write. */
    static AudioCacheMap read(DataInputStream in) throws IOException {
        // Not synchronized: it fills a fresh map that no other thread can reach until it is
        // returned.
        AudioCacheMap map = new AudioCacheMap();
        // If the stream ends before count records are read, readInt or readUTF throws
        // EOFException, which is an IOException.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            CacheItem item = new CacheItem(in.readUTF());
            item.path = in.readUTF();
            item.status = CacheState.valueOf(in.readUTF());
            item.progress = in.readInt();
            item.saved = in.readBoolean();
            item.position = in.readInt();
            // If a URI appears twice in the stream, the entry keeps its first position in the
            // order and the last record's values.
            map.items.put(item.uri, item);
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(items.size());
        for (CacheItem item : items.values()) {
            dest.writeString(item.uri);
            dest.writeString(item.path);
            dest.writeString(item.status.name());
            dest.writeInt(item.progress);
            dest.writeInt(item.saved ? 1 : 0);
            dest.writeInt(item.position);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            // The rebuilt map has no listener; the receiver of the intent must set one.
            AudioCacheMap map = new AudioCacheMap();
            int count = source.readInt();
            for (int i = 0; i < count; i++) {
                CacheItem item = new CacheItem(source.readString());
                item.path = source.readString();
                item.status = CacheState.valueOf(source.readString());
                item.progress = source.readInt();
                item.saved = source.readInt() != 0;
                item.position = source.readInt();
                map.items.put(item.uri, item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
