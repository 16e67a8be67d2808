/*
 * Holds a record's title, artist, album and genre, each starting as an empty string, and a tracks
 * list that starts empty, all tied to its MetadataReader owner.
 */
package saad.lamjarred.ana_machi_sahal;

import java.util.ArrayList;
import java.util.List;

/**
 * A metadata record.
 */
final class MetadataRecord {
    final MetadataReader owner;

    String title;
    String artist;
    String album;
    String genre;
    List tracks;

    private MetadataRecord(MetadataReader owner) {
        this.owner = owner;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.tracks = new ArrayList();
    }

    MetadataRecord(MetadataReader owner, byte b) {
        this(owner);
    }
}
