/*
 * Runs File.delete for the first path given on AsyncTask's worker thread. It then passes the
 * boolean result to DeleteCallback.onDeleted on the main thread.
 */
package saad.lamjarred.ana_machi_sahal;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread, then hands the result to its DeleteCallback.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    DeleteFileTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only paths[0] is used. delete returns false when the file is missing or cannot be
        // removed.
        return Boolean.valueOf(new File(paths[0]).delete());
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted.booleanValue());
    }
}
