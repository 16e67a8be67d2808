/*
 * Holds the service, URI and path that a DeleteFileTask needs to finish a deletion. The task calls
 * onDeleted from onPostExecute, on the main thread.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Ends a cache deletion on the main thread: the entry is marked unsaved and READY, as when its
 * file is already gone, and the service broadcasts DELETED with the URI and path.
 */
final class DeleteCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String path;

    DeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    /**
     * Applied whatever the result: a file that could not be deleted is still taken out of the
     * cache, like one that is gone.
     */
    void onDeleted(boolean deleted) {
        // The saved flag is cleared before the status is set. This is the reverse of DOWNLOADED
        // handling, where saved is set first and the status after.
        service.setSaved(uri, false);
        service.setStatus(uri, CacheState.READY);
        service.broadcastDeleted(uri, path);
    }
}
