/*
 * IntentService that handles one request at a time on its worker thread, so downloads run one
 * after another in arrival order. onStartCommand runs on the main thread and turns a CANCEL for
 * the running URI into the cancelled flag. onHandleIntent checks that flag between reads. The two
 * threads share only currentUri and cancelled. All results go out through newBroadcast as
 * package-scoped intents carrying FROM_URI and TO_PATH.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH with an HTTP GET that sends ACCEPT_HEADER. An answer whose
 * Content-Type is in UNACCEPTABLE_MIME_TYPES is refused with ERROR. Otherwise it broadcasts
 * DOWNLOADING, streams the body to the file (replacing any file there: the service has already
 * decided a download is needed, so OVERWRITE is not read) and broadcasts DOWNLOADED. The CANCEL
 * action stops the running download of its FROM_URI: the partial file is deleted and CANCELLED
 * is broadcast. IO failures delete the partial file and broadcast ERROR with ERROR_MESSAGE.
 */
public class FileDownloader extends IntentService {
    /**
     * The broadcast action strings are matched by FileDownloaderReceiver, which compares them as
     * literals, so the two must stay equal.
     */
    static final String ACTION_CANCEL = "saad.lamjarred.ana_machi_sahal.FileDownloader.action.CANCEL";
    static final String DOWNLOADING = "saad.lamjarred.ana_machi_sahal.FileDownloader.broadcast.DOWNLOADING";
    static final String DOWNLOADED = "saad.lamjarred.ana_machi_sahal.FileDownloader.broadcast.DOWNLOADED";
    static final String CANCELLED = "saad.lamjarred.ana_machi_sahal.FileDownloader.broadcast.CANCELLED";
    static final String ERROR = "saad.lamjarred.ana_machi_sahal.FileDownloader.broadcast.ERROR";
    static final String EXTRA_FROM_URI = "saad.lamjarred.ana_machi_sahal.extra.FROM_URI";
    static final String EXTRA_TO_PATH = "saad.lamjarred.ana_machi_sahal.extra.TO_PATH";
    static final String EXTRA_ACCEPT_HEADER = "saad.lamjarred.ana_machi_sahal.extra.ACCEPT_HEADER";
    static final String EXTRA_AUTOPLAY = "saad.lamjarred.ana_machi_sahal.extra.AUTOPLAY";
    static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "saad.lamjarred.ana_machi_sahal.extra.UNACCEPTABLE_MIME_TYPES";
    static final String EXTRA_ERROR_MESSAGE = "saad.lamjarred.ana_machi_sahal.extra.ERROR_MESSAGE";

    /**
     * URI of the download under way, and whether a CANCEL for it arrived. The worker writes
     * currentUri; onStartCommand, on the main thread, sets cancelled.
     */
    private volatile String currentUri;
    /**
     * A CANCEL for a URI that is still waiting in the queue matches no currentUri and has no
     * effect, so that download still runs when its turn comes.
     */
    private volatile boolean cancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, so it reaches a download already
        // running. The queued CANCEL intent is a no-op in onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String uri = intent.getStringExtra(EXTRA_FROM_URI);
            if (uri != null && uri.equals(currentUri))
                cancelled = true;
        }
        // super queues every intent, CANCEL included; onHandleIntent then skips the CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || ACTION_CANCEL.equals(intent.getAction()))
            return;
        String uri = intent.getStringExtra(EXTRA_FROM_URI);
        String path = intent.getStringExtra(EXTRA_TO_PATH);
        boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
        File file = new File(path);
        // The flag is reset before currentUri is set. A CANCEL that matches the new URI can
        // therefore only arrive after the reset, and it is not wiped.
        cancelled = false;
        currentUri = uri;
        HttpURLConnection connection = null;
        try {
            // openConnection does not connect yet. getContentType below sends the request, so the
            // Accept header must be set before it.
            connection = (HttpURLConnection) new URL(uri).openConnection();
            String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
            if (accept != null)
                connection.setRequestProperty("Accept", accept);
            String contentType = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
            if (contentType != null && unacceptable != null) {
                // The media type without parameters such as "; charset=UTF-8".
                String mimeType = contentType.split(";")[0].trim();
                for (String type : unacceptable) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        broadcastError(uri, path, "Unacceptable content type: " + contentType);
                        // This returns before DOWNLOADING is sent and before the file is opened,
                        // so nothing is written. The finally block still disconnects and clears
                        // currentUri.
                        return;
                    }
                }
            }
            // DOWNLOADING is sent before getInputStream. That call throws an IOException for an
            // HTTP error status, so such a response yields DOWNLOADING followed by ERROR.
            broadcast(DOWNLOADING, uri, path);
            InputStream in = connection.getInputStream();
            // FileOutputStream truncates any file already at the path.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // The flag is checked before each read of up to 8192 bytes, so a cancel takes
                // effect at the next chunk. A read that is blocked on the network finishes first.
                while (!cancelled && (count = in.read(buffer)) != -1)
                    out.write(buffer, 0, count);
            } finally {
                out.close();
                in.close();
            }
            // The flag is checked after the streams are closed, so a cancel that arrives after the
            // last chunk still discards the complete file.
            if (cancelled) {
                file.delete();
                broadcast(CANCELLED, uri, path);
            } else {
                broadcastDownloaded(uri, path, autoplay);
            }
        } catch (IOException e) {
            // This also catches MalformedURLException from new URL. The message is e.toString(),
            // the exception's class name followed by its detail.
            file.delete();
            broadcastError(uri, path, e.toString());
        } finally {
            if (connection != null)
                connection.disconnect();
            // Cleared so that a later CANCEL for this URI no longer matches.
            currentUri = null;
        }
    }

    /**
     * setPackage limits delivery to this app. Every category on a broadcast must appear in a
     * receiver's filter for it to match, so the filters must list CATEGORY_DEFAULT.
     */
    private Intent newBroadcast(String action, String uri, String path) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_FROM_URI, uri);
        intent.putExtra(EXTRA_TO_PATH, path);
        return intent;
    }

    private void broadcast(String action, String uri, String path) {
        sendBroadcast(newBroadcast(action, uri, path));
    }

    private void broadcastDownloaded(String uri, String path, boolean autoplay) {
        Intent intent = newBroadcast(DOWNLOADED, uri, path);
        // The AUTOPLAY value of the request is carried through to DOWNLOADED so the receiver can
        // pass it on.
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        sendBroadcast(intent);
    }

    private void broadcastError(String uri, String path, String message) {
        Intent intent = newBroadcast(ERROR, uri, path);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(intent);
    }
}
