/*
 * Maps track type strings to modes. fromType is the only parser, and it falls back to ASSET for
 * anything it does not know.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Where a track comes from, read from the track types array: "asset" (bundled under the playlist
 * folder), "stream" (a remote file), "live" (a live stream) or "playlist" (a playlist file that
 * stands for several tracks).
 */
public enum StreamMode {
    ASSET, STREAM, LIVE_STREAM, PLAYLIST;

    boolean isLiveStream() {
        return this == LIVE_STREAM;
    }

    static StreamMode fromType(String type) {
        if ("stream".equals(type)) {
            return STREAM;
        } else if ("live".equals(type)) {
            return LIVE_STREAM;
        } else if ("playlist".equals(type)) {
            return PLAYLIST;
        }
        // Null and any unrecognised type fall through to here. equals is case-sensitive, so "mp3"
        // and "Stream" both give ASSET.
        return ASSET;
    }
}
