package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings each playlist item's cache entry into line with storage and the audio service off the UI
 * thread, and redraws the list when anything changed. Radio56923 starts it after each list refresh
 * and cancels it in onStop.
 */
final class TaskHandle extends AsyncTask<Void, Void, Boolean> {
    private final Radio56923 radio;

    TaskHandle(Radio56923 radio) {
        this.radio = radio;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Playlist playlist = radio.playlist;
        AudioCacheService cache = radio.audioCacheService;
        AudioService service = radio.audioService;
        // With no playlist or no cache there is nothing to check. FALSE leaves the list as drawn.
        if (playlist == null || cache == null) {
            return Boolean.FALSE;
        }
        // Read once before the loop, so every item is judged by the same storage state.
        boolean storageAvailable = FileUtils.isExternalStorageAvailable();
        boolean storageMounted = FileUtils.isExternalStorageMounted();
        // Without the service's playlist no item is current, so no item keeps a playing mark.
        boolean playlistMatches = service != null && playlist.isSamePlaylist(service.getPlaylist());
        // With no matching playlist, every item is compared against AudioItem.empty().
        AudioItem currentItem = playlistMatches ? service.getCurrentItem() : AudioItem.empty();
        boolean changed = false;
        // isCancelled is checked on each pass, so a cancel from onStop ends the loop between
        // items.
        for (int i = 0; i < playlist.size() && !isCancelled(); i++) {
            AudioItem item = playlist.getItem(i);
            if (item == null) {
                continue;
            }
            String uri = item.getFileName();
            boolean isCurrent = item.isSameItem(currentItem);
            if (cache.hasItem(uri)) {
                CacheItem cacheItem = cache.getItem(uri);
                // A flagged entry whose file is gone, or whose storage is gone, is unflagged.
                if (cacheItem.isCached() && (!storageAvailable || !radio.isCached(uri))) {
                    cache.setFlag(uri, false);
                    changed = true;
                }
                CacheState state = cacheItem.getState();
                // Without the service only the flags are checked.
                if (service == null) {
                    continue;
                }
                // Only queued, cacheable, non-live items start a download, and only with storage
                // mounted. A download does not set changed.
                if (storageMounted && state == CacheState.QUEUED) {
                    if (item.isCacheable() && !item.getSourceType().isStream()) {
                        cache.download(uri, false, false);
                    }
                } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(playlistMatches && isCurrent)) {
                    cache.setStatus(uri, CacheState.STOPPED);
                    changed = true;
                }
            }
            // Runs even for items with no cache entry.
            if (playlistMatches && isCurrent) {
                if (service.isPlaying()) {
                    // Set on every run while playing, so changed is true and the list redraws each
                    // time.
                    cache.setStatus(uri, service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                } else if (service.isPaused()) {
                    cache.setStatus(uri, CacheState.PAUSED);
                    changed = true;
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // A cancelled task leaves the list untouched.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
