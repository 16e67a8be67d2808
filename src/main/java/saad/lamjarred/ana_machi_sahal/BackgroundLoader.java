package saad.lamjarred.ana_machi_sahal;

/**
 * A background load the screen can cancel (MetadataLoader, UrlMetadataLoader, TextInfoTask).
 * AsyncTask's own cancel(boolean) implements it.
 */
public interface BackgroundLoader {
    /**
     * Cancels the load; its listener is then not called.
     *
     * @param mayInterruptIfRunning
     *      whether the running thread may be interrupted
     * @return false if the load could not be cancelled, e.g. it has already finished
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
