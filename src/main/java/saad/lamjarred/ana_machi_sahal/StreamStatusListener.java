package saad.lamjarred.ana_machi_sahal;

/**
 * Receives the outcome of a TextInfoTask: a live stream's status, or an error for its url.
 */
public interface StreamStatusListener {
    /**
     * Called when the status page could not be read.
     *
     * @param url
     *      the stream's uri, as given to the task
     * @param errorCode
     *      -1 for an HTTP or I/O error, -3 for a body that does not parse
     */
    void onError(String url, int errorCode);

    /**
     * Called with the stream's status when the page was read and parsed, or with null after
     * onError.
     */
    void onLoaded(LoadResult result);
}
