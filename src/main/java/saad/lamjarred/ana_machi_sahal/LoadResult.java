/*
 * Immutable value built either by parse from a status page's text or by empty, which returns the
 * shared sentinel. The getters return the stored fields unchanged. parse returns null for an
 * unreadable body, while empty returns a real object, so callers must handle both.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * A live stream's status, read from its SHOUTcast-style 7.html page: current listeners, stream
 * status (1 up, 0 down), peak, max and unique listeners, bitrate and the current song title.
 */
public final class LoadResult {
    /** The one "no data" result; callers compare it by reference. */
    private static final LoadResult EMPTY = new LoadResult(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    LoadResult(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * @return the shared sentinel that stands for no data
     */
    public static LoadResult empty() {
        return EMPTY;
    }

    /**
     * Parses a 7.html body such as {@code <html><body>3,1,10,100,2,128,Artist - Song</body></html>}.
     * The tags are stripped and the text split on its first six commas, so the song title may
     * itself hold commas.
     *
     * @return the result, or null if the body does not have six numbers and a title
     */
    static LoadResult parse(String body) {
        // The regex removes every tag, and the limit of 7 keeps commas after the sixth in the
        // title. For example, "3,1,10,100,2,128,Artist - Song, Live" gives the title "Artist -
        // Song, Live". A body ending in "128," gives an empty title.
        String[] parts = body.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // Fewer than six commas, such as an empty body, which splits into one part, gives null.
        if (parts.length < 7) {
            return null;
        }
        try {
            // Each number is trimmed before parsing. A field such as "128k", or a value outside
            // the int range, throws NumberFormatException and yields null.
            return new LoadResult(
                    Integer.parseInt(parts[0].trim()),
                    Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()),
                    Integer.parseInt(parts[3].trim()),
                    Integer.parseInt(parts[4].trim()),
                    Integer.parseInt(parts[5].trim()),
                    parts[6].trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    /**
     * @return 1 when the stream is up, 0 when it is down
     */
    public int getStatus() {
        return status;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    /**
     * @return the bitrate in kbit/s
     */
    public int getBitrate() {
        return bitrate;
    }

    /**
     * @return the current song title, never null
     */
    public String getSongTitle() {
        return songTitle;
    }
}
