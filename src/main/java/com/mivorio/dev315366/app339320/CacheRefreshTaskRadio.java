/*
 * Runs in the background to reconcile the cache entry of each item in a Radio56904 playlist with
 * disk and playback state. Entries flagged as cached but missing from disk are unflagged. When the
 * playback service is bound, queued cacheable items are sent to download, PLAYING or STREAMING
 * entries that are not the service's current item are stopped, and the current item is marked
 * STREAMING, PLAYING or PAUSED. onPostExecute notifies the adapter only if the pass changed
 * something.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskRadio extends AsyncTask {
    /**
     * The constructor leaves this field unset, and doInBackground dereferences it, so it has to be
     * set before the task executes.
     */
    Radio56904 radio;

    CacheRefreshTaskRadio() {
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Nothing to refresh without a playlist and the cache service
        if ((this.radio.playlist == null) || (this.radio.audioCacheService == null)) {
            // The false result tells onPostExecute there is nothing to redraw.
            return new Boolean(false);
        }

        final boolean externalAvailable = FileUtils.isExternalStorageAvailable();
        final boolean externalMounted = FileUtils.isExternalStorageMounted();
        boolean updateUi = false;

        if (this.radio.audioService != null) {
            final boolean matches = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
            // If the service's playlist does not match this one, AudioItem.empty() becomes the
            // current item, so isSameAs below is false for every entry.
            final AudioItem currentItem = matches ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            AudioItem item = null;

            final int total = this.radio.playlist.size();

            for (int index = 0; (index < total) && !isCancelled(); ++index) {
                item = this.radio.playlist.getItem(index);
                if (item == null) {
                    continue;
                }

                String id = item.getId();
                boolean isCurrent = item.isSameAs(currentItem);

                // Sync the cache entry with storage and playback
                if (this.radio.audioCacheService.hasItem(id)) {
                    CacheItem cacheItem = this.radio.audioCacheService.getItem(id);
                    if (cacheItem.isCacheFlagged()) {
                        // A flagged entry counts as uncached whenever external storage is
                        // unavailable, without calling isCached, so the flag is cleared.
                        boolean inCache = externalAvailable;
                        if (inCache) {
                            inCache = this.radio.isCached(id);
                        }

                        if (inCache == false) {

                            this.radio.audioCacheService.setFlag(id, false);
                            updateUi = true;
                        }
                    }

                    final CacheState state = cacheItem.getState();
                    // Downloads are started only for QUEUED entries of cacheable items whose cache
                    // info is not enabled, and only while storage is mounted. Starting one does
                    // not by itself trigger a redraw.
                    if (externalMounted && (state == CacheState.QUEUED) && (item.isCacheable() && !item.getCacheInfo().isEnabled())) {
                        this.radio.audioCacheService.download(item.getId(), false, false);
                    } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((matches == false) || (isCurrent == false))) {
                        this.radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                        updateUi = true;
                    }
                }

                // Mark the current item with the service's playback state
                if (matches && (isCurrent)) {
                    if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                            this.radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                            updateUi = true;
                        } else {
                            this.radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                            updateUi = true;
                        }
                    } else if (this.radio.audioService.isPaused()) {
                        this.radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                        updateUi = true;
                    }
                }
            }
        } else {
            AudioItem item = null;
            final int total = this.radio.playlist.size();

            for (int index = 0; (index < total) && !isCancelled(); ++index) {
                item = this.radio.playlist.getItem(index);
                if (item == null) {
                    continue;
                }

                String id = item.getId();

                // Drop the cache flag when the file is no longer available
                if (this.radio.audioCacheService.hasItem(id)) {
                    CacheItem cacheItem = this.radio.audioCacheService.getItem(id);
                    if (cacheItem.isCacheFlagged()) {
                        boolean inCache = externalAvailable;
                        if (inCache) {
                            inCache = this.radio.isCached(id);
                        }

                        if (inCache == false) {

                            this.radio.audioCacheService.setFlag(id, false);
                            updateUi = true;
                        }
                    }
                }
            }
        }

        return new Boolean(updateUi);
    }

    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean updateUi = (Boolean) result;
        // Redraw happens only for a non-cancelled task whose result is true.
        if (!isCancelled() && updateUi) {
            final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
