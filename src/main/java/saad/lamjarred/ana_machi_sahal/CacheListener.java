/*
 * Implemented by LoadedCacheListener, which turns each call into a service broadcast.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Told by the cache map about each change to an entry, with the entry's status after it.
 */
interface CacheListener {
    void onStatusChanged(String uri, CacheState status);
}
