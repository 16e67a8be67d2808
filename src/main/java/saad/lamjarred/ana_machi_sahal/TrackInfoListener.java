package saad.lamjarred.ana_machi_sahal;

/**
 * Receives the metadata that MetadataLoader or UrlMetadataLoader read from a track.
 */
public interface TrackInfoListener {
    /**
     * Called on the main thread with the track's metadata, never null (empty on failure).
     */
    void onTrackInfo(TrackInfo info);
}
