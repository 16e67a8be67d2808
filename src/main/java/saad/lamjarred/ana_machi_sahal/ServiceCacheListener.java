/*
 * Passes each cache status change for a uri straight to AudioCacheService.broadcastStatusChange,
 * with no filtering and no state of its own.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Listener AudioCacheService sets on its own map in onCreate: each change goes out as the
 * service's STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        service.broadcastStatusChange(uri, status);
    }
}
