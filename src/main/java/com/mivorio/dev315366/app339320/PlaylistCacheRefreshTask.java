/*
 * Walks the activity's playlist on a background thread and brings the cache service's entries in
 * line with storage and playback. It clears cached flags whose copies are gone, starts caching
 * queued remote items, and marks the playlist's current item as playing, streaming or paused while
 * stopping any other item still marked as playing. doInBackground reads radio.playlist,
 * radio.cacheService and radio.audioService and returns a Boolean telling whether it changed an
 * entry; onPostExecute then refreshes the list adapter on the UI thread. Without an audio service,
 * only the cached flags are checked.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Used to refresh the playlist cached data in the background.
 */
final class PlaylistCacheRefreshTask extends AsyncTask {
    /**
     * No constructor sets this, so it must be assigned before execute(), because doInBackground
     * dereferences it at once.
     */
    Radio56926 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set to true by each setCached or setState call; starting caching alone does not set it.
        boolean modifiedData = false;
        // With no playlist or no cache service both loops are skipped and the task reports no
        // change.
        if (radio.playlist != null && radio.cacheService != null) {
            boolean mounted = FileUtils.isExternalStorageAvailable();
            boolean writable = FileUtils.isExternalStorageMounted();
            if (radio.audioService != null) {
                // The current item is only looked up when the service holds this same playlist;
                // otherwise AudioItem.empty() is used for the per-item match below.
                boolean playlistPlaying =
                    radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currently =
                    (playlistPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty());

                int len = radio.playlist.size();
                // The cancel check is made between items, so a cancelled task can stop with only
                // part of the playlist updated.
                for (int i = 0; i < len && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.get(i);
                    if (item != null) {
                        String id = item.getId();
                        boolean current = item.matches(currently);
                        if (radio.cacheService.contains(id)) {
                            // A cached flag is cleared when storage is not available or
                            // radio.isCached reports no cached copy for the id.
                            CacheItem existing = radio.cacheService.get(id);
                            // Clear the cached flag when the cached copy is
                            // no longer available
                            if (existing.isCached() &&
                                (!mounted || !radio.isCached(id))) {
                                radio.cacheService.setCached(id, false);
                                modifiedData = true;
                            }
                            CacheState state = existing.getState();
                            // Queued items are started only when storage is writable and the item
                            // is remote with a non-local source; other queued items stay QUEUED.
                            if (writable && state == CacheState.QUEUED) {
                                if (item.isRemote() &&
                                    !item.getSourceType().isLocal()) {
                                    radio.cacheService.startCaching(item
                                        .getId(),
                                        false,
                                        false);
                                }
                            } else if (state == CacheState.PLAYING ||
                                state == CacheState.STREAMING) {
                                // An item still marked PLAYING or STREAMING is stopped unless it
                                // is the current item of the service's playlist; for example,
                                // after playback moves from item 0 to item 1, item 0 goes from
                                // PLAYING to STOPPED here and item 1 is set just below.
                                if (!playlistPlaying || !current) {
                                    radio.cacheService.setState(id, CacheState.STOPPED);
                                    modifiedData = true;
                                }
                            }
                        }

                        // This runs even when the cache has no entry for the id, and it reports a
                        // change on every pass while the current item plays or is paused; a
                        // stopped current item is left unchanged.
                        if (playlistPlaying && current) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setState(id, CacheState.STREAMING);
                                    modifiedData = true;
                                } else {
                                    radio.cacheService.setState(id, CacheState.PLAYING);
                                    modifiedData = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setState(id, CacheState.PAUSED);
                                modifiedData = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound nothing is known about playback, so only cached
                // flags are rechecked.
                int len = radio.playlist.size();
                for (int i = 0; i < len && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.get(i);
                    if (item != null) {
                        String id = item.getId();
                        if (radio.cacheService.contains(id)) {
                            CacheItem existing = radio.cacheService.get(id);
                            // Clear the cached flag when the cached copy is
                            // no longer available
                            if (existing.isCached() &&
                                (!mounted || !radio.isCached(id))) {
                                radio.cacheService.setCached(id, false);
                                modifiedData = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed because the untyped AsyncTask passes its result as an Object.
        return new Boolean(modifiedData);
    }

    /**
     * Currently does nothing.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread; a cancelled task skips the refresh, and the adapter is notified
        // only when some entry changed.
        Boolean changed = (Boolean) result;
        if (!isCancelled()) {
            if (changed.booleanValue()) {
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

} // PlaylistCacheRefreshTask
