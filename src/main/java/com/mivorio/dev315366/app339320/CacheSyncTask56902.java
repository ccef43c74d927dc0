/*
 * Walks the radio's playlist on a background thread and brings the cache service's per-item flags
 * and states into line with external storage and with what the playback service is playing. If
 * anything changed, it refreshes the list adapter on the UI thread. doInBackground and
 * onPostExecute share only the radio field and the Boolean result, which says whether any item was
 * touched. Without a bound playback service only the flag pass runs, because the state pass needs
 * the service to tell which item is current.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background sync of cache flags against the active playlist.
 */
final class CacheSyncTask56902 extends AsyncTask {
    /**
     * Must be assigned before execute; every step reads the playlist, both services and the
     * adapter through it.
     */
    Radio56902 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;

        // With no playlist or no cache service there is nothing to reconcile, so the result is "no
        // change".
        if (radio.playlist == null || radio.audioCacheService == null) {
            return new Boolean(false);
        }

        final boolean extStorageAvailable = FileUtils.isExternalStorageAvailable();
        final boolean extStorageWritable = FileUtils.isExternalStorageMounted();

        if (radio.audioService != null) {
            // When the service holds another playlist, svcItem is the empty item, so isSameItem
            // comes out false for every row and each live mark counts as stale.
            boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());

            final AudioItem svcItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            final int max = radio.playlist.size();
            boolean isSameItem;

            for (int i = 0; i < max; ++i) {
                if (isCancelled()) break;

                AudioItem item = radio.playlist.getItem(i);
                if (item == null) continue;

                String itemKey = item.getKey();
                isSameItem = item.isSameAs(svcItem);

                if (radio.audioCacheService.hasItem(itemKey)) {
                    CacheItem ci = radio.audioCacheService.getItem(itemKey);

                    if (ci.isFlagged()) {
                        // A flag is cleared when external storage is unavailable or the item is
                        // not cached; for example, a flagged item whose file is missing on an
                        // available card loses its flag.
                        boolean deleteable = !extStorageAvailable || !radio.isCached(itemKey);

                        if (deleteable) {
                            radio.audioCacheService.setFlag(itemKey, false);
                            changed = true;
                        }
                    }

                    CacheState cacheState = ci.getState();

                    // A queued item starts downloading only when storage is writable, the item is
                    // downloadable and its source is not local; otherwise it stays queued.
                    if (extStorageWritable && cacheState == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getSource().isLocal())
                            radio.audioCacheService.download(item.getKey(), false, false);
                    } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                        // A PLAYING or STREAMING mark on anything but the service's current item
                        // of this playlist is stale and is reset to STOPPED.
                        if (!isCurrentPlaylist || !isSameItem) {
                            radio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // The current item gets its live state: STREAMING or PLAYING while playing, PAUSED
                // while paused, and no change in any other state.
                if (isCurrentPlaylist && isSameItem) {
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
                            changed = true;
                        } else {
                            radio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // With no playback service, only the flag cleanup runs and cache states are left as
            // they are.
            final int max = radio.playlist.size();

            for (int i = 0; i < max; ++i) {
                if (isCancelled()) break;

                AudioItem item = radio.playlist.getItem(i);
                if (item == null) continue;

                String itemKey = item.getKey();

                if (radio.audioCacheService.hasItem(itemKey)) {
                    CacheItem ci = radio.audioCacheService.getItem(itemKey);

                    if (ci.isFlagged()) {
                        boolean deleteable = !extStorageAvailable || !radio.isCached(itemKey);

                        if (deleteable) {
                            radio.audioCacheService.setFlag(itemKey, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object arg) {
        Boolean changed = (Boolean) arg;
        // If the task was cancelled or nothing changed, the list is left as drawn.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
