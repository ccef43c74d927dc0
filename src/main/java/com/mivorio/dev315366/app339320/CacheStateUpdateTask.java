/*
 * Reconciles each playlist item's cache entry with the storage state and the playback service on a
 * background thread, then refreshes the list adapter on the UI thread if any entry changed. With a
 * playback service, stale cached flags are cleared, queued entries are downloaded and stale
 * playing or streaming marks are stopped. The current item's status is then set from the service.
 * Without a playback service, only the cached flags are checked.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask {

    /**
     * The constructor leaves this null, so it must be assigned before the task runs; otherwise
     * doInBackground throws a NullPointerException.
     */
    Radio56948 radio;

    CacheStateUpdateTask() {
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected Object doInBackground(Object ignored[]) {
        boolean cacheChanged = false;

        // With no playlist or no cache service there is nothing to reconcile, so false is returned
        // and onPostExecute skips the refresh.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return new Boolean(cacheChanged);
        }

        boolean fileSystemAvailable = FileUtils.isExternalStorageAvailable();
        boolean fileSystemMounted = FileUtils.isExternalStorageMounted();

        if (radio.audioService != null) {
            // The service's current item is compared only when the service holds this same
            // playlist; otherwise each item is compared against AudioItem.empty().
            boolean currentPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
            AudioItem item = currentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

            int itemCount = radio.playlist.size();

            // Checking isCancelled on each pass lets a cancelled task stop between items.
            for (int i = 0; i < itemCount && !isCancelled(); i++) {
                AudioItem each = radio.playlist.getItem(i);

                if (each != null) {
                    String url = each.getUrl();

                    boolean current = each.isSameAs(item);

                    if (radio.audioCacheService.contains(url)) {
                        CacheItem cacheItem = radio.audioCacheService.get(url);

                        // The cached flag is cleared when external storage is unavailable or when
                        // isTrackCached(url) reports false.
                        if (cacheItem.isCached() && !(fileSystemAvailable && radio.isTrackCached(url))) {
                            radio.audioCacheService.setFlag(url, false);
                            cacheChanged = true;
                        }

                        CacheState status = cacheItem.getState();

                        // A QUEUED entry on mounted storage is downloaded only if the item is
                        // cacheable and its source is not local. Any other state, or any state on
                        // unmounted storage, goes to the else branch.
                        if (fileSystemMounted && status == CacheState.QUEUED) {
                            if (each.isCacheable() && !(each.getSource().isLocal())) {
                                radio.audioCacheService.download(each.getUrl(), false, false);
                            }
                        } else {
                            // A PLAYING or STREAMING mark on an item that is not the service's
                            // current one is reset to STOPPED.
                            if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!currentPlaylist || (!current))) {
                                    radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    cacheChanged = true;
                            }
                        }
                    }

                    // The current item's status is set even when it has no cache entry. If the
                    // service is neither playing nor paused, the status is left as it is.
                    if (currentPlaylist && current)
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                cacheChanged = true;
                            } else {
                                radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                cacheChanged = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                            cacheChanged = true;
                        }
                }
            }
        } else {
            // With no playback service, no status is touched; only the cached flags are
            // reconciled.
            int itemCount = radio.playlist.size();

            for (int i = 0; i < itemCount && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);

                if (item != null) {
                    String url = item.getUrl();

                    if (radio.audioCacheService.contains(url)) {
                        CacheItem cacheItem = radio.audioCacheService.get(url);

                        if (cacheItem.isCached())
                            if (!(fileSystemAvailable && radio.isTrackCached(url))) {
                                radio.audioCacheService.setFlag(url, false);
                                cacheChanged = true;
                            }
                    }
                }
            }
        }

        return new Boolean(cacheChanged);
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean cacheChanged = (Boolean) result;

        // The adapter is notified only when something changed and the task was not cancelled.
        if (!isCancelled() && cacheChanged) {
            BaseAdapter playlistAdapter = (BaseAdapter) radio.getListAdapter();

            if (playlistAdapter != null)
                playlistAdapter.notifyDataSetChanged();
        }
    }
}
