/*
 * Background pass that brings each playlist item's cache entry in line with storage and the
 * playback service, then redraws the list if anything changed. Cached entries whose files are gone
 * lose their flag, and queued entries are downloaded. With the service bound, stale streaming or
 * playing states are stopped and the service's current item gets its live state. doInBackground
 * returns a Boolean that onPostExecute uses to decide whether to notify the adapter.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio56874CacheRefreshTask extends AsyncTask {
    /**
     * Must be set before execute, because every callback uses it without a null check.
     */
    Radio56874 radio;

    @Override
    protected void onCancelled() {

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        boolean updateListFlag = false;

        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and the adapter is left alone.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                final AudioCacheService cache = radio.audioCacheService;
            }
            return new Boolean(false);
        }

        // Storage state is read once per run; if external storage is unavailable, every cached
        // entry counts as missing and is unflagged.
        final boolean externalAvailable = FileUtils.isExternalStorageAvailable();
        final boolean externalMounted = FileUtils.isExternalStorageMounted();

        if (radio.audioService != null) {
            Playlist audioList = radio.audioService.getPlaylist();
            boolean sameSession = radio.playlist.isSamePlaylist(audioList);
            // When the service holds a different playlist, sameSession is false, so every
            // streaming or playing entry is stopped and no item gets a live state, whatever
            // matches() returns.
            AudioItem currentItem = (sameSession) ? radio.audioService.getCurrentItem() : AudioItem.empty();
            final int audioCount = radio.playlist.size();
            final AudioCacheService cache = radio.audioCacheService;

            for (int i = 0; i < audioCount && !isCancelled(); i++) {
                final AudioItem item = radio.playlist.get(i);
                if (item == null)
                    continue;

                final String audioId = item.getId();
                boolean isCurrent = item.matches(currentItem);

                // An item with no cache entry skips the file and state checks but can still get a
                // live state below.
                if (cache.hasItem(audioId)) {
                    final CacheItem cacheItem = cache.getItem(audioId);
                    if (cacheItem.isCached()) {
                        final boolean cacheExists = (externalAvailable)
                                ? radio.cacheExists(audioId) : false;
                        if (!cacheExists) {
                            cache.setFlag(audioId, false);
                            updateListFlag = true;
                        }
                    }

                    final CacheState cacheState = cacheItem.getState();
                    if (externalMounted && cacheState == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getSource().isLocal())
                            cache.download(item.getId(), false, false);
                    } else if (cacheState == CacheState.STREAMING || cacheState == CacheState.PLAYING) {
                        // Streaming or playing marks survive only on the service's current item;
                        // after a track change, the previous track's PLAYING entry becomes
                        // STOPPED.
                        if (!sameSession || !isCurrent) {
                            cache.setStatus(audioId, CacheState.STOPPED);
                            updateListFlag = true;
                        }
                    }
                }

                // The current item's state is rewritten on every pass while it plays or is paused,
                // so the list is redrawn each run even when nothing changed.
                if (sameSession && isCurrent) {
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            cache.setStatus(audioId, CacheState.STREAMING);
                            updateListFlag = true;
                        } else {
                            cache.setStatus(audioId, CacheState.PLAYING);
                            updateListFlag = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        cache.setStatus(audioId, CacheState.PAUSED);
                        updateListFlag = true;
                    }
                }
            }

        } else {
            // Without the playback service only the cached-file check runs, with no downloads or
            // state changes.
            final int audioCount = radio.playlist.size();
            final AudioCacheService cache = radio.audioCacheService;

            for (int i = 0; i < audioCount && !isCancelled(); i++) {
                final AudioItem item = radio.playlist.get(i);
                if (item == null)
                    continue;

                final String audioId = item.getId();

                if (cache.hasItem(audioId)) {
                    final CacheItem cacheItem = cache.getItem(audioId);
                    if (cacheItem.isCached()) {
                        final boolean cacheExists = (externalAvailable)
                                ? radio.cacheExists(audioId) : false;
                        if (!cacheExists) {
                            cache.setFlag(audioId, false);
                            updateListFlag = true;
                        }
                    }
                }
            }
        }

        return new Boolean(updateListFlag);
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast holds because both return paths of doInBackground give a Boolean.
        final boolean updateList = ((Boolean) o).booleanValue();
        if (!isCancelled() && updateList) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
