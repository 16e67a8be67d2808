/*
 * Walks player.playlist in the background to bring each cache entry in line with the audio
 * service's playback state. It returns whether any entry changed, and onPostExecute uses that
 * result to refresh the list adapter on the UI thread. All state is read from and written to the
 * shared player fields.
 */
package saad.lamjarred.ana_machi_sahal;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task for synchronizing cache state with playback.
 */
final class CacheSyncTaskV2 extends AsyncTask {
    /**
     * Set by whoever creates the task, before execute(), since doInBackground dereferences it
     * right away.
     */
    Audio94148 player;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;
        // Missing playlist or cache service: the result is false and the adapter is not touched.
        if (player.playlist == null || player.audioCacheService == null) {
            return Boolean.valueOf(changed);
        }

        final boolean wifiAllowed = SettingsFlags.isWifiAllowed();
        final boolean mobileAllowed = SettingsFlags.isMobileAllowed();

        if (player.audioService != null) {
            boolean isSamePlaylist = player.playlist.isSameAs(player.audioService.getPlaylist());
            // For a foreign playlist, currentItem is AudioItem.empty(). Because the later checks
            // also require isSamePlaylist, no item counts as current.
            AudioItem currentItem = isSamePlaylist
                    ? player.audioService.getCurrentItem()
                    : AudioItem.empty();

            int itemCount = player.playlist.size();
            // Checking isCancelled on each pass lets cancel() end the walk early, and changes
            // already made remain.
            for (int i = 0; i < itemCount && !isCancelled(); i++) {
                AudioItem item = player.playlist.getItem(i);
                if (item == null) continue;

                String audioKey = item.getKey();
                boolean isCurrent = item.isSameAs(currentItem);
                if (player.audioCacheService.contains(audioKey)) {
                    CacheItem cacheItem = player.audioCacheService.getItem(audioKey);
                    // The saved flag is kept only when wifiAllowed is true and this track is
                    // playing; otherwise it is cleared and changed is set.
                    if (cacheItem.isSaved() && !(wifiAllowed && player.isTrackPlaying(audioKey))) {
                        player.audioCacheService.setSaved(audioKey, false);
                        changed = true;
                    }
                    CacheState state = cacheItem.getStatus();
                    if (mobileAllowed && state == CacheState.QUEUED) {
                        // QUEUED entries start downloading only if mobileAllowed is true and the
                        // item auto-caches with its cache settings disabled; changed is not set
                        // for this.
                        if (item.isAutoCache() && !item.getCacheSettings().isEnabled()) {
                            player.audioCacheService.startDownload(item.getKey(), false, false);
                        }
                    } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // Stale PLAYING or STREAMING entries on non-current items are set to
                        // STOPPED.
                        if (!isSamePlaylist || !isCurrent) {
                            player.audioCacheService.setStatus(audioKey, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                // The current item's status is set from the service even without a cache entry. A
                // playing or paused service always sets changed, even when nothing differs.
                if (isSamePlaylist && isCurrent) {
                    if (player.audioService.isPlaying()) {
                        if (player.audioService.isStreaming()) {
                            player.audioCacheService.setStatus(audioKey, CacheState.STREAMING);
                            changed = true;
                        } else {
                            player.audioCacheService.setStatus(audioKey, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (player.audioService.isPaused()) {
                        player.audioCacheService.setStatus(audioKey, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // With no audio service, only saved flags are cleared.
            int itemCount = player.playlist.size();
            for (int i = 0; i < itemCount && !isCancelled(); i++) {
                AudioItem item = player.playlist.getItem(i);
                if (item == null) continue;

                String audioKey = item.getKey();
                if (player.audioCacheService.contains(audioKey)) {
                    CacheItem cacheItem = player.audioCacheService.getItem(audioKey);
                    if (cacheItem.isSaved() && !(wifiAllowed && player.isTrackPlaying(audioKey))) {
                        player.audioCacheService.setSaved(audioKey, false);
                        changed = true;
                    }
                }
            }
        }

        return Boolean.valueOf(changed);
    }

    @Override
    protected void onPostExecute(Object result) {
        // A true result triggers notifyDataSetChanged on the UI thread when the list has an
        // adapter.
        boolean changed = ((Boolean) result).booleanValue();
        if (!isCancelled() && changed) {
            BaseAdapter adapter = ((BaseAdapter) player.getListAdapter());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // No cleanup needed
    }
}
