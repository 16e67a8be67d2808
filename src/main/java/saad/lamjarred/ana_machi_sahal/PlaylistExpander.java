/*
 * Turns the track arrays into a Playlist on a worker thread. Each PLAYLIST-type entry is replaced
 * by the tracks its M3U asset lists, read through MetadataReader. It tracks its own TaskState so
 * another thread can cancel it during a build. Setters must be called before build. build checks
 * for a cancel before each entry and again when finishing, and returns null if one came first.
 */
package saad.lamjarred.ana_machi_sahal;

import java.io.IOException;

/**
 * Builds a playlist from the four track arrays (files, titles, descriptions, types), turning each
 * "playlist" entry, an extended M3U asset in the playlist folder, into the tracks it lists with
 * the file's artist, album and genre. Runs on the playlist manager's thread; cancel() may be called
 * from another.
 */
final class PlaylistExpander {
    private final String id;
    private final String title;
    private String description;
    private String category;
    private String image;
    private long created;
    private String[] files = new String[0];
    private String[] titles;
    private String[] descriptions;
    private String[] types;
    /**
     * Volatile so that unlocked reads see a cancel at once. Writes share the instance lock with
     * cancel, so a later state change never overwrites a cancel.
     */
    private volatile TaskState state = TaskState.PENDING;

    PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistExpander setCategory(String category) {
        this.category = category;
        return this;
    }

    PlaylistExpander setImage(String image) {
        this.image = image;
        return this;
    }

    PlaylistExpander setCreated(long created) {
        this.created = created;
        return this;
    }

    PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    /**
     * Returns null when cancelled or when a playlist file cannot be read.
     */
    Playlist build() {
        // Moves PENDING to RUNNING. A cancel before start returns null without doing any work.
        if (!setState(TaskState.RUNNING)) {
            return null;
        }
        Playlist playlist = new Playlist(id);
        playlist.title = title;
        playlist.description = description;
        playlist.category = category;
        playlist.image = image;
        playlist.created = created;
        try {
            for (int i = 0; i < files.length; i++) {
                // Checked once per entry, so a cancel takes effect between entries, not during one
                // file read.
                if (isCancelled()) {
                    return null;
                }
                StreamMode mode = StreamMode.fromType(types[i]);
                if (mode == StreamMode.PLAYLIST) {
                    // The entry's own title is not used. Each track keeps its M3U title, and every
                    // track gets the entry's description.
                    addTracks(playlist, files[i], descriptions[i]);
                } else {
                    playlist.add(new AudioItem(files[i], titles[i], descriptions[i], mode));
                }
            }
        } catch (IOException ex) {
            // One unreadable file drops the whole playlist rather than just that entry.
            ex.printStackTrace();
            setState(TaskState.FAILED);
            return null;
        }
        // A cancel that arrives after the last entry still discards the result.
        return setState(TaskState.FINISHED) ? playlist : null;
    }

    /**
     * The listed tracks are assets beside the playlist file: their uris are taken relative to its
     * folder.
     */
    private void addTracks(Playlist playlist, String file, String description) throws IOException {
        // The asset is found under the id's folder. Example: folder "Audio94148" and file
        // "m3u/list.m3u" give "assets/Audio94148/m3u/list.m3u".
        MetadataRecord record = new MetadataReader().readAsset(playlist.getFolder(), file);
        // Example: "m3u/list.m3u" gives "m3u/". A name without '/' gives lastIndexOf -1, so dir is
        // "".
        String dir = file.substring(0, file.lastIndexOf('/') + 1);
        for (Object o : record.tracks) {
            AudioItem track = (AudioItem) o;
            // Track uri "a.mp3" becomes "m3u/a.mp3", always as ASSET.
            AudioItem item = new AudioItem(dir + track.getUri(), track.getTitle(), description, StreamMode.ASSET);
            item.artist = record.artist;
            item.album = record.album;
            item.genre = record.genre;
            playlist.add(item);
        }
    }

    synchronized void cancel() {
        // Set unconditionally, so even a FINISHED or FAILED build reads as cancelled afterwards.
        state = TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /**
     * Leaves a cancel in place; false when cancelled.
     */
    private synchronized boolean setState(TaskState newState) {
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = newState;
        return true;
    }
}
