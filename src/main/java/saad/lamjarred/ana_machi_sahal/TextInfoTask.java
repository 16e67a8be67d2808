/*
 * Derives a status-page URL from a stream URL, fetches it with a browser User-Agent and 10 s
 * timeouts, and parses the body with LoadResult.parse on AsyncTask's worker thread. doInBackground
 * leaves url and errorCode in fields. onPostExecute reads them on the main thread to call onError
 * before onLoaded. Cancelling clears the listener so that no callback runs.
 */
package saad.lamjarred.ana_machi_sahal;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.os.AsyncTask;

/**
 * A task which reads a live stream's SHOUTcast-style status page (scheme://host:port/7.html) in
 * the background and hands the parsed LoadResult, or an error code, to its listener.
 */
public final class TextInfoTask extends AsyncTask<String, Void, LoadResult>
        implements BackgroundLoader {
    /** The status page could not be fetched (bad url, HTTP error, I/O error). */
    static final int ERROR_HTTP = -1;
    /** The status page's body does not parse. */
    static final int ERROR_PARSE = -3;

    /** SHOUTcast servers answer 7.html only to a browser. */
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko)";
    /**
     * Used as both the connect and the read timeout. A silent server fails after about 10 s in
     * either phase, throwing a timeout IOException that ends as ERROR_HTTP.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Not final so onCancelled() can drop the reference.
     */
    private StreamStatusListener listener;

    /** The stream's uri as given to execute; reported with an error. */
    private String url;
    /**
     * Stays 0 on success; it is set only on the paths that return null.
     */
    private int errorCode;

    /**
     * Construct with the given listener. The task will only notify that listener if the task is
     * not cancelled.
     */
    public TextInfoTask(StreamStatusListener streamStatusListener) {
        listener = streamStatusListener;
    }

    /**
     * Fetches and parses the status page of the first stream uri; null on failure, with
     * errorCode set.
     */
    @Override
    protected final LoadResult doInBackground(String... uris) {
        // Only the first uri is used; any further arguments are ignored.
        url = uris[0];
        try {
            URL stream = new URL(url);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) page.openConnection();
            try {
                connection.setRequestProperty("User-Agent", USER_AGENT);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // getResponseCode sends the request. Any code other than 200 counts as an HTTP
                // error, and no body is read.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errorCode = ERROR_HTTP;
                    return null;
                }

                StringBuilder body = new StringBuilder();
                // The body is decoded as UTF-8, whatever charset the server declares.
                Reader reader = new InputStreamReader(connection.getInputStream(),
                        StandardCharsets.UTF_8);
                try {
                    char[] buffer = new char[1024];
                    int count;
                    while ((count = reader.read(buffer)) != -1) {
                        body.append(buffer, 0, count);
                    }
                } finally {
                    reader.close();
                }

                LoadResult result = LoadResult.parse(body.toString());
                if (result == null) {
                    errorCode = ERROR_PARSE;
                }
                return result;
            } finally {
                // Runs on every exit, including the early non-200 return and a parse failure, so
                // the connection is released each time.
                connection.disconnect();
            }
        } catch (IOException e) {
            // A malformed url is one of these.
            e.printStackTrace();
            errorCode = ERROR_HTTP;
            return null;
        }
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
    protected final void onPostExecute(LoadResult result) {
        // No callback is made for a cancelled task or for one built with a null listener.
        if (isCancelled() || listener == null) {
            return;
        }
        // After an error the listener still gets onLoaded(null), so the loading dialog gives way
        // to the track's title.
        if (result == null) {
            // errorCode is -1 or -3 here and never 0, because every path that returns null sets it
            // first.
            listener.onError(url, errorCode);
        }
        listener.onLoaded(result);
    }
}
