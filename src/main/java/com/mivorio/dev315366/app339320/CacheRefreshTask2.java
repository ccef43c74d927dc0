/*
 * Walks the playlist in the background and brings cache-service entries in line with storage and
 * playback, returning whether anything changed. Cached flags are cleared for tracks no longer
 * found on external storage. With an audio service present, stale PLAYING or STREAMING states
 * become STOPPED and queued items may be downloaded, while the service's current item is marked
 * PLAYING, STREAMING or PAUSED. On the UI thread the list adapter then redraws if there were
 * changes.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {

    /**
     * Must be assigned before execute; it is read on the background thread and again in
     * onPostExecute.
     */
    Radio56940 radio;

    @Override
    protected Object doInBackground(Object... params) {
        boolean anyChanges = false;

        // Returns false when either is missing, so onPostExecute does nothing.
        if (radio.playlist == null || radio.cacheService == null) {
            return new Boolean(anyChanges);
        }

        final boolean externalAvailable = StorageUtils.isExternalStorageAvailable();
        final boolean externalMounted = StorageUtils.isExternalStorageMounted();

        if (radio.audioService != null) {
            final Playlist servicePlaylist = radio.audioService.getPlaylist();
            // When the service holds another playlist, an empty item is used as current, so no
            // entry counts as current below.
            final boolean playlistMatches = radio.playlist.isSameAs(servicePlaylist);
            final AudioItem currentItem = playlistMatches ? radio.audioService.getCurrentItem() : AudioItem.empty();

            final int count = radio.playlist.size();
            // Checking isCancelled on each pass lets a cancel stop the loop between items; null
            // items are skipped.
            for (int i = 0; i < count && !isCancelled(); i++) {
                final AudioItem item = radio.playlist.get(i);
                if (item == null) {
                    continue;
                }
                final String id = item.getId();

                final boolean isCurrent = item.matches(currentItem);

                if (radio.cacheService.contains(id)) {
                    final CacheItem entry = radio.cacheService.get(id);
                    // A cached flag is kept only when external storage is available and the track
                    // is found as cached.
                    if (entry.isCached() && (!externalAvailable || !radio.isTrackCached(id))) {
                        radio.cacheService.setCached(id, false);
                        anyChanges = true;
                    }
                    final CacheState state = entry.getState();
                    // Example: an entry in PLAYING that is not the service's current item becomes
                    // STOPPED. A QUEUED entry with storage mounted instead reaches the download
                    // branch, but only if it is cacheable and its source is not local.
                    if (!externalMounted || state != CacheState.QUEUED) {
                        if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                && (!playlistMatches || !isCurrent)) {
                            radio.cacheService.setState(id, CacheState.STOPPED);
                            anyChanges = true;
                        }
                    } else if (item.isCacheable() && !item.getSource().isLocal()) {
                        radio.cacheService.download(item.getId(), false, false);
                    }
                }

                // Runs whether or not the cache has an entry for id. The service's state picks
                // STREAMING, PLAYING or PAUSED, and a current item that is neither playing nor
                // paused is left unchanged.
                if (playlistMatches && isCurrent) {
                    final boolean playing = radio.audioService.isPlaying();
                    if (playing) {
                        if (radio.audioService.isStreaming()) {
                            radio.cacheService.setState(id, CacheState.STREAMING);
                            anyChanges = true;
                        } else {
                            radio.cacheService.setState(id, CacheState.PLAYING);
                            anyChanges = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        radio.cacheService.setState(id, CacheState.PAUSED);
                        anyChanges = true;
                    }
                }
            }
        } else {
            // Without an audio service, only the cached-flag check is done.
            int count = radio.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = radio.playlist.get(i);
                if (item == null) {
                    continue;
                }
                final String id = item.getId();
                if (radio.cacheService.contains(id)) {
                    final CacheItem entry = radio.cacheService.get(id);
                    if (entry.isCached() && (!externalAvailable || !radio.isTrackCached(id))) {
                        radio.cacheService.setCached(id, false);
                        anyChanges = true;
                    }
                }
            }
        }

        return new Boolean(anyChanges);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean anyChanges = (Boolean) result;
        // A cancelled task or an unchanged cache skips the redraw.
        if (isCancelled() || !anyChanges.booleanValue()) {
            return;
        }

        // Notify adapter of changes
        BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
