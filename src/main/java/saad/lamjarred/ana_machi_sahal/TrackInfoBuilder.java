/*
 * Collects six tag values through chained setters and copies them into a new TrackInfo on each
 * build(), so one builder can produce several results.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Builds a TrackInfo; a null value (a missing tag) is stored as "".
 */
public final class TrackInfoBuilder {
    /**
     * Each field starts as "", so a tag that is never set reads as "" in the built TrackInfo.
     */
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String duration = "";
    private String genre = "";

    public TrackInfoBuilder setTitle(String value) {
        title = orEmpty(value);
        return this;
    }

    public TrackInfoBuilder setArtist(String value) {
        artist = orEmpty(value);
        return this;
    }

    public TrackInfoBuilder setAlbum(String value) {
        album = orEmpty(value);
        return this;
    }

    public TrackInfoBuilder setYear(String value) {
        year = orEmpty(value);
        return this;
    }

    public TrackInfoBuilder setDuration(String value) {
        duration = orEmpty(value);
        return this;
    }

    public TrackInfoBuilder setGenre(String value) {
        genre = orEmpty(value);
        return this;
    }

    public TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }

    /**
     * Every setter routes through this, turning null into "", which is what keeps TrackInfo's
     * fields non-null.
     */
    private static String orEmpty(String value) {
        return value != null ? value : "";
    }
}
