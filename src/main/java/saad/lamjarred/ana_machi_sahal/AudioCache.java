/*
 * Callers address every entry by its URI string alone and change it one field at a time; in
 * AudioCacheMap each setter also notifies the current listener.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * The audio cache map as AudioCacheService sees it: entries keyed by URI. AudioCacheMap holds the
 * entries; AudioCacheService forwards each call to its map. Setters create the entry when it is
 * missing.
 */
interface AudioCache {
    void setStatus(String uri, CacheState status);

    void setProgress(String uri, int progress);

    void setSaved(String uri, boolean saved);

    void setPath(String uri, String path);

    /** Stores the entry's resume position. */
    void setPosition(String uri, int position);

    /**
     * Sets progress and status in one call, so a listener gets one notification instead of two.
     */
    void updateItem(String uri, int progress, CacheState status);

    /** True when the entry is saved and its file exists. */
    boolean isCached(String uri);

    /**
     * Only asks whether an entry exists; unlike isCached it does not check the saved flag or the
     * file.
     */
    boolean contains(String uri);

    CacheState getStatus(String uri);

    CacheItem getItem(String uri);

    String getPath(String uri);

    String getFileName(String uri);

    /** The folder the cached files go in (not Context.getCacheDir(), whose type differs). */
    String getCacheFolder();

    /** A path under getCacheFolder() for the URI's file. */
    String createPath(String uri);

    void setListener(CacheListener listener);
}
