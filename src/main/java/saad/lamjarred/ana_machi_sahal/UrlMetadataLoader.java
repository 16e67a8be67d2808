/*
 * Runs MediaMetadataRetriever on AsyncTask's worker thread, reads tags through
 * MetadataLoader.readTags, and hands the result to the listener on the main thread. A null URL or
 * a runtime failure yields TrackInfo.empty() instead of an error callback.
 */
package saad.lamjarred.ana_machi_sahal;

import java.io.IOException;
import java.util.HashMap;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * A task which loads metadata from a remote audio track (by URL) in the background; the URL
 * twin of MetadataLoader.
 */
public final class UrlMetadataLoader extends AsyncTask<String, Void, TrackInfo>
        implements BackgroundLoader {
    /**
     * Not final so onCancelled() can drop the reference.
     */
    private TrackInfoListener listener;

    /**
     * Construct with the given trackInfoListener. The loader will only notify that listener if
     * the task is not cancelled.
     */
    public UrlMetadataLoader(TrackInfoListener trackInfoListener) {
        listener = trackInfoListener;
    }

    /**
     * Extracts the metadata of the first URL to a TrackInfo object; an empty one if the URL is
     * missing or cannot be read.
     */
    @Override
    protected final TrackInfo doInBackground(String... urls) {
        if (urls[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // An empty header map adds no request headers; the retriever fetches the remote
                // file itself.
                retriever.setDataSource(urls[0], new HashMap<String, String>());

                // The return value is computed before the finally block runs, so the retriever is
                // released only after its tags are read.
                return MetadataLoader.readTags(retriever);
            } catch (RuntimeException e) {
                // IllegalArgumentException (a bad data source) is one of these.
                e.printStackTrace();
            } finally {
                try {
                    // Runs on every path, including a successful return, so the retriever is
                    // released each time it was created.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return TrackInfo.empty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onCancelled() {
        // onPostExecute is not called after cancellation; clearing the field releases the listener.
        listener = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPostExecute(TrackInfo trackInfo) {
        // A cancelled task, or one built with a null listener, gets no callback.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(trackInfo);
        }
    }
}
