/*
 * Stores the URI, title, description and source type as final fields, with null strings replaced
 * by "". Artist, album, genre and the cache settings are package fields that callers set after
 * construction. The source type decides how AudioService opens the track and whether it can be
 * cached. Two items count as the same track when their URIs match, and the parcel carries every
 * field in a fixed order.
 */
package saad.lamjarred.ana_machi_sahal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is relative to the playlist folder for bundled assets and a
 * URL for remote items; it is also the item's key in the audio cache. Parcelable, so intents and
 * the saved instance state can carry it.
 */
public final class AudioItem implements Parcelable {
    /**
     * empty() returns this one shared instance every time.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", StreamMode.ASSET);

    private final String uri;
    private final String title;
    private final String description;
    private final StreamMode sourceType;
    /**
     * These fields are mutable after construction; they start as "", false and MANUAL.
     */
    String artist = "";
    String album = "";
    String genre = "";
    boolean autoCache;
    LoadMode cacheSettings = LoadMode.MANUAL;

    /**
     * Null strings become "", so the three getters never return null. sourceType is stored as
     * given.
     */
    AudioItem(String uri, String title, String description, StreamMode sourceType) {
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.sourceType = sourceType;
    }

    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * getKey, getUri and getUrl all return the same string, so the cache key, the asset path and
     * the stream URL are one value.
     */
    String getKey() {
        return uri;
    }

    String getUri() {
        return uri;
    }

    String getUrl() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getGenre() {
        return genre;
    }

    StreamMode getSourceType() {
        return sourceType;
    }

    boolean isAsset() {
        return sourceType == StreamMode.ASSET;
    }

    /**
     * LIVE_STREAM counts as remote but not as cacheable, so live streams always play from the
     * network.
     */
    boolean isRemote() {
        return sourceType == StreamMode.STREAM || sourceType == StreamMode.LIVE_STREAM;
    }

    boolean isCacheable() {
        return sourceType == StreamMode.STREAM;
    }

    boolean isAutoCache() {
        return autoCache;
    }

    LoadMode getCacheSettings() {
        return cacheSettings;
    }

    /**
     * Only the URI is compared; items with different titles but the same URI count as the same
     * track.
     */
    boolean isSameAs(AudioItem other) {
        return other != null && uri.equals(other.uri);
    }

    /**
     * Returns false when a is null, and also when b is null.
     */
    static boolean isSame(AudioItem a, AudioItem b) {
        return a != null && a.isSameAs(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Enums are written by name. The field order here must match createFromParcel exactly.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(sourceType.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(genre);
        out.writeInt(autoCache ? 1 : 0);
        out.writeString(cacheSettings.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the three strings are read in the
            // order they were written.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
                    StreamMode.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.genre = in.readString();
            item.autoCache = in.readInt() != 0;
            item.cacheSettings = LoadMode.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
