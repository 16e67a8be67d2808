/*
 * Mutable record that the cache map keeps for each URI. Its package-private fields are written
 * directly, and each entry starts with status NONE, an empty path, progress and position 0, and
 * saved false.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * One entry of the audio cache map: the file a URI is downloaded to, its state and progress,
 * whether the file is complete (saved), and the stored resume position.
 */
final class CacheItem {
    final String uri;
    String path = "";
    CacheState status = CacheState.NONE;
    int progress;
    boolean saved;
    int position;

    CacheItem(String uri) {
        this.uri = uri;
    }

    /** A fresh entry with no URI, returned for URIs the map does not hold. */
    static CacheItem empty() {
        // A new object is built on each call, so changes made to it never reach the map.
        return new CacheItem("");
    }

    boolean isSaved() {
        return saved;
    }

    CacheState getStatus() {
        return status;
    }
}
