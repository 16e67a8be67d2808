/*
 * The download states come first and the playback states after them; NONE is the default status of
 * a new CacheItem.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * State of one cached audio entry: its download progress and, once it plays, its playback state.
 * Broadcasts carry it as its name().
 */
enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    READY,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
