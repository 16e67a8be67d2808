/*
 * Saves a Playlist to a JSON file in app-private storage and loads it back. Progress is kept in a
 * TaskState that a managing thread can read or set to CANCELLED. Loading takes two steps: open
 * must succeed first, because readPlaylist returns null while json is unset. readPlaylist then
 * rebuilds items and settings from the parsed JSON. write needs the constructor that takes a
 * playlist. mark never replaces CANCELLED, so each step checks its result or isCancelled to stop
 * early.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The playlist manager's saved copy of a playlist: a JSON file in the app's private files,
 * {"timestamp": written at, "playlist": {...}}. open reads the file and its timestamp, readPlaylist
 * builds the Playlist from it, write saves a playlist. The manager may set state to CANCELLED from
 * another thread; a load then stops and the state stays CANCELLED.
 */
final class PlaylistFile {
    /**
     * Volatile so that a cancel set from another thread is seen inside the read loops.
     */
    public volatile TaskState state = TaskState.PENDING;
    /**
     * Set only by an open that succeeds; otherwise it stays 0.
     */
    long timestamp;
    private final Playlist playlist;
    private JSONObject json;

    PlaylistFile() {
        this(null);
    }

    PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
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

    boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    /**
     * Reads the file and its timestamp. Throws FileNotFoundException when there is no such file,
     * IOException when it cannot be read or is not such a JSON file.
     */
    void open(Context ctx, String filename) throws IOException {
        // Cancelled before opening: returns with nothing read and no exception. Callers must check
        // isCancelled, because json stays null.
        if (!mark(TaskState.RUNNING)) {
            return;
        }
        InputStream in = null;
        try {
            in = ctx.openFileInput(filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked between 4096-byte chunks. Returning leaves state CANCELLED and json
                // null, and finally still closes the stream.
                if (isCancelled()) {
                    return;
                }
                bytes.write(buffer, 0, n);
            }
            // The whole file is buffered first because JSONObject parses complete text.
            json = new JSONObject(bytes.toString("UTF-8"));
            // A missing or non-numeric timestamp throws JSONException, which marks FAILED.
            timestamp = json.getLong("timestamp");
            mark(TaskState.FINISHED);
        } catch (IOException ex) {
            mark(TaskState.FAILED);
            throw ex;
        } catch (JSONException ex) {
            mark(TaskState.FAILED);
            // Wrapped so callers handle only IOException.
            throw new IOException(ex);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Builds the playlist read by open; null when cancelled. Throws IOException when the JSON does
     * not hold one.
     */
    Playlist readPlaylist(Context ctx) throws IOException {
        // json is null when open has not run or did not finish. The method then returns null
        // without changing state.
        if (json == null || !mark(TaskState.RUNNING)) {
            return null;
        }
        try {
            JSONObject p = json.getJSONObject("playlist");
            Playlist result = new Playlist(p.getString("id"));
            // With a null fallback, absent keys leave these fields null instead of Playlist's ""
            // defaults.
            result.title = p.optString("title", null);
            result.description = p.optString("description", null);
            result.category = p.optString("category", null);
            result.image = p.optString("image", null);
            result.owner = p.optString("owner", null);
            // created, items and every item field are required; one missing key fails the whole
            // load.
            result.created = p.getLong("created");
            JSONArray items = p.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                if (isCancelled()) {
                    return null;
                }
                JSONObject o = items.getJSONObject(i);
                AudioItem item = new AudioItem(o.getString("uri"), o.getString("title"),
                        o.getString("description"), StreamMode.valueOf(o.getString("type")));
                item.artist = o.getString("artist");
                item.album = o.getString("album");
                item.genre = o.getString("genre");
                result.add(item);
            }
            // Restored without checking it against the number of items.
            result.setCurrentIndex(p.getInt("currentIndex"));
            result.setLoadMode(LoadMode.valueOf(p.getString("loadMode")));
            result.setRepeatMode(RepeatMode.valueOf(p.getString("repeatMode")));
            // The permutation itself is not saved, so a shuffled playlist gets a new random order
            // on every load.
            result.setPlayOrder(PlayOrder.valueOf(p.getString("playOrder")));
            if (result.getPlayOrder() == PlayOrder.SHUFFLE) {
                result.shuffle();
            }
            // A cancel during the last steps still discards the result.
            return mark(TaskState.FINISHED) ? result : null;
        } catch (JSONException | IllegalArgumentException ex) {
            mark(TaskState.FAILED);
            throw new IOException(ex);
        }
    }

    /**
     * Writes the playlist given to the constructor, stamped with the current time. A save is left
     * to finish even when cancelled (the manager leaves saves running).
     */
    void write(Context ctx, String filename) throws IOException {
        // The result is ignored, so a cancelled save still writes, and state stays CANCELLED.
        mark(TaskState.RUNNING);
        OutputStream out = null;
        try {
            JSONArray items = new JSONArray();
            for (int i = 0; i < playlist.size(); i++) {
                AudioItem item = playlist.getItem(i);
                items.put(new JSONObject()
                        .put("uri", item.getUri())
                        .put("title", item.getTitle())
                        .put("description", item.getDescription())
                        .put("type", item.getSourceType().name())
                        .put("artist", item.getArtist())
                        .put("album", item.getAlbum())
                        .put("genre", item.getGenre()));
            }
            JSONObject p = new JSONObject()
                    .put("id", playlist.getId())
                    .put("title", playlist.getTitle())
                    .put("description", playlist.getDescription())
                    .put("category", playlist.getCategory())
                    .put("image", playlist.getImage())
                    .put("owner", playlist.owner)
                    .put("created", playlist.getCreated())
                    .put("currentIndex", playlist.getCurrentIndex())
                    .put("loadMode", playlist.getLoadMode().name())
                    .put("repeatMode", playlist.getRepeatMode().name())
                    .put("playOrder", playlist.getPlayOrder().name())
                    .put("items", items);
            JSONObject file = new JSONObject()
                    .put("timestamp", System.currentTimeMillis())
                    .put("playlist", p);
            // Opened only after the JSON is built, so a JSON failure leaves the old file
            // untouched. MODE_PRIVATE replaces the existing contents.
            out = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
            out.write(file.toString().getBytes("UTF-8"));
            mark(TaskState.FINISHED);
        } catch (IOException ex) {
            mark(TaskState.FAILED);
            throw ex;
        } catch (JSONException ex) {
            mark(TaskState.FAILED);
            throw new IOException(ex);
        } finally {
            if (out != null) {
                // Closed in finally even when the write fails.
                out.close();
            }
        }
    }

    /**
     * Leaves a cancel in place; false when cancelled.
     */
    private boolean mark(TaskState newState) {
        // Every state change made by this class goes through here, so CANCELLED is final for them.
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = newState;
        return true;
    }
}
