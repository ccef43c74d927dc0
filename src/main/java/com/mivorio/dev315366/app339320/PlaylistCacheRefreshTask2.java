/*
 * Runs in the background to match the cache service's entries for the activity's playlist against
 * storage and playback state. Stale cached flags are cleared, queued remote items start caching,
 * and entries are moved between the STOPPED, PLAYING, STREAMING and PAUSED states according to the
 * audio service's current item. doInBackground reads radio.playlist, radio.cacheService and
 * radio.audioService, then hands a Boolean change flag to onPostExecute, which asks the list
 * adapter to redraw. If no audio service is bound, the pass only rechecks cached flags.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Used to refresh the playlist cached data in the background.
 */
final class PlaylistCacheRefreshTask2 extends AsyncTask {
    /**
     * No constructor assigns this, so callers must set it before execute(); doInBackground uses it
     * straight away.
     */
    Radio56927 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Becomes true after any setCached or setState call; calling startCaching does not change
        // it.
        boolean modifiedData = false;
        // If either the playlist or the cache service is null, the task does nothing and returns
        // false.
        if (radio.playlist != null && radio.cacheService != null) {
            boolean mounted = FileUtils
                .isExternalStorageAvailable();
            boolean writable = FileUtils
                .isExternalStorageMounted();
            if (radio.audioService != null) {
                // When the service plays a different playlist, no item here counts as current,
                // because AudioItem.empty() is used in place of the service's item.
                boolean playlistPlaying =
                    radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currently =
                    (playlistPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty());

                int len = radio.playlist.size();
                // Cancellation is checked before each item, so the walk may end partway through
                // the playlist.
                for (int i = 0; i < len && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.get(i);
                    if (item != null) {
                        String id = item.getId();
                        boolean current = item.matches(currently);
                        if (radio.cacheService.contains(id)) {
                            // The cached flag is dropped when storage is unavailable or
                            // radio.isCached finds no copy for this id.
                            CacheItem existing = radio.cacheService.get(id);
                            // Clear the cached flag when the cached copy is
                            // no longer available
                            if (existing.isCached() &&
                                (!mounted || !radio.isCached(id))) {
                                radio.cacheService.setCached(id, false);
                                modifiedData = true;
                            }
                            CacheState state = existing.getState();
                            // Caching starts only for QUEUED items when storage is writable and
                            // the item is remote with a source that is not local.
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
                                // Any other item left as PLAYING or STREAMING becomes STOPPED;
                                // with a playlist where item 2 is current, an item 0 still marked
                                // STREAMING is stopped here.
                                if (!playlistPlaying || !current) {
                                    radio.cacheService.setState(id, CacheState.STOPPED);
                                    modifiedData = true;
                                }
                            }
                        }

                        // Applied whether or not the cache had an entry for this id; a playing or
                        // paused current item counts as a change on every run, while a stopped one
                        // is not touched.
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
                // No audio service is bound, so playback states are left alone and only cached
                // flags are checked.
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
        // Returned as an Object because this AsyncTask is used without type parameters.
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
        // Called on the UI thread; nothing is refreshed if the task was cancelled or no entry
        // changed.
        Boolean changed = (Boolean)result;
        if (!isCancelled()) {
            if (changed.booleanValue()) {
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

} // PlaylistCacheRefreshTask2
