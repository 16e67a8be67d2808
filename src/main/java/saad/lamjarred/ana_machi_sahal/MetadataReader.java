/*
 * Parses an extended M3U text stream into a MetadataRecord, reading it line by line. The stream
 * comes either from the caller or from an asset found through the class loader. Directive lines
 * set fields that apply to the whole record. An #EXTINF title is held until the next entry line
 * uses it, so lines must be read in file order. readAsset closes the stream it opens, while read
 * leaves closing to its caller.
 */
package saad.lamjarred.ana_machi_sahal;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads an extended M3U playlist file into a MetadataRecord: #PLAYLIST gives the title, #EXTART
 * the artist, #EXTALB the album, #EXTGENRE the genre, and each entry line a track, an AudioItem
 * whose uri is the entry as written and whose title is that of the #EXTINF line before it.
 */
final class MetadataReader {

    /**
     * Opens the app asset folder/file through the class loader, as "assets/folder/file" (the
     * APK's root on a device, src/main on the test class path), and reads it.
     */
    MetadataRecord readAsset(String folder, String file) throws IOException {
        // Example: folder "Audio94148" and file "lists/a.m3u" give
        // "assets/Audio94148/lists/a.m3u".
        String path = "assets/" + folder + "/" + file;
        InputStream in = MetadataReader.class.getClassLoader().getResourceAsStream(path);
        // getResourceAsStream returns null rather than throwing when nothing is found, so the miss
        // becomes a FileNotFoundException that names the full path.
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        // Closing in finally releases the stream even when read throws part way through.
        try {
            return read(in);
        } finally {
            in.close();
        }
    }

    @SuppressWarnings("unchecked")
    MetadataRecord read(InputStream in) throws IOException {
        MetadataRecord record = new MetadataRecord(this, (byte) 0);
        // Decodes as UTF-8 whatever the platform's default charset is.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        // Holds the most recent #EXTINF title until the next entry line; null means no title is
        // waiting.
        String trackTitle = null;
        String line;
        while ((line = reader.readLine()) != null) {
            // After trimming, indented lines behave like plain ones. Blank lines are skipped and
            // leave a waiting title in place.
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            // Any other line starting with '#' is ignored and leaves a waiting title untouched.
            if (line.startsWith("#")) {
                if (line.startsWith("#PLAYLIST:")) {
                    // A repeated directive overwrites the earlier one, so the last #PLAYLIST line
                    // wins.
                    record.title = value(line);
                } else if (line.startsWith("#EXTART:")) {
                    record.artist = value(line);
                } else if (line.startsWith("#EXTALB:")) {
                    record.album = value(line);
                } else if (line.startsWith("#EXTGENRE:")) {
                    record.genre = value(line);
                } else if (line.startsWith("#EXTINF:")) {
                    // #EXTINF:seconds,title
                    int comma = line.indexOf(',');
                    // Example: "#EXTINF:183,Song A" gives "Song A". Without a comma the waiting
                    // title is cleared to null.
                    trackTitle = comma >= 0 ? line.substring(comma + 1).trim() : null;
                }
            } else {
                // An empty or missing title falls back to the entry line itself, e.g.
                // "tracks/b.mp3".
                String title = (trackTitle != null && trackTitle.length() > 0) ? trackTitle : line;
                record.tracks.add(new AudioItem(line, title, "", StreamMode.ASSET));
                // Cleared so that a title applies only to the entry directly after its #EXTINF
                // line.
                trackTitle = null;
            }
        }
        return record;
    }

    private static String value(String line) {
        // Keeps everything after the first ':' and trims it, so "#EXTART: Some Band " gives "Some
        // Band". Later colons stay in the value.
        return line.substring(line.indexOf(':') + 1).trim();
    }
}
