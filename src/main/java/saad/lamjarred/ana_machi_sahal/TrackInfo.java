/*
 * Immutable holder of six tag strings. TrackInfoBuilder fills it and listeners receive it; the
 * all-empty instance is shared.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * A track's metadata, as read by MetadataLoader or UrlMetadataLoader. Every field is a string,
 * never null: a missing tag is "".
 */
public final class TrackInfo {
    /**
     * Every empty() call returns this one instance, which works because no field can change after
     * construction.
     */
    private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "", "");

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Package-private and without null checks: a caller other than the builder must pass "" itself
     * to keep the never-null rule.
     */
    TrackInfo(String title, String artist, String album, String year, String duration,
            String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /**
     * @return a TrackInfo with every field ""
     */
    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    /**
     * @return the duration in milliseconds as the retriever gives it, or ""
     */
    public String getDuration() {
        return duration;
    }

    public String getGenre() {
        return genre;
    }
}
