/*
 * Turns every cache change into broadcastStatusChange on the service held by the
 * AudioCacheLoaderReceiver. It reads receiver.service at each call instead of storing the service.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Listener set on a map that AudioCacheLoader has loaded: each change goes out as the service's
 * STATUS_CHANGE broadcast, the service reached through the loader receiver.
 */
final class LoadedCacheListener implements CacheListener {
    private final AudioCacheLoaderReceiver receiver;

    LoadedCacheListener(AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        receiver.service.broadcastStatusChange(uri, status);
    }
}
