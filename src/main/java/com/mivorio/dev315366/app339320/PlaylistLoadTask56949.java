package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings each playlist item's cache flag and state in line with storage and the player, off the
 * UI thread, and redraws the list when anything changed.
 */
final class PlaylistLoadTask56949 extends AsyncTask {
    /**
     * Set before execute: doInBackground dereferences it at once, and onPostExecute uses it again
     * to find the list adapter.
     */
    Radio56949 radio;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a bound cache service there is nothing to bring in line.
        if (radio.playlist == null || radio.cacheService == null) {
            return Boolean.valueOf(changed);
        }
        // Storage is checked once before the loop, so every item is judged against the same
        // answer.
        boolean storageAvailable = FileUtils.isExternalStorageAvailable();
        boolean storageMounted = FileUtils.isExternalStorageMounted();
        // Only while the service plays this list can an item be the current one.
        boolean currentList = radio.isCurrentPlaylist();
        // audioService is asked for the current item only when the list is current; otherwise an
        // empty item is compared against.
        AudioItem current = currentList ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = radio.playlist.size();
        // A cancel stops the loop between items. Flags and states already written stay written.
        for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = radio.playlist.getItem(i);
            if (item == null) {
                continue;
            }
            String url = item.getUrl();
            boolean isCurrent = item.isSameAs(current);
            if (radio.cacheService.contains(url)) {
                CacheItem cacheItem = radio.cacheService.get(url);
                // A cached mark is dropped when storage is gone or the file is missing.
                if (cacheItem.isCached() && !(storageAvailable && radio.isCached(url))) {
                    radio.cacheService.setFlag(url, false);
                    changed = true;
                }
                CacheState state = cacheItem.getState();
                if (radio.audioService != null) {
                    // Queued items are handed to download again only while storage is mounted, and
                    // only when cacheable and not local.
                    if (storageMounted && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getSource().isLocal()) {
                            radio.cacheService.download(url, false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(currentList && isCurrent)) {
                        radio.cacheService.setStatus(url, CacheState.STOPPED);
                        changed = true;
                    }
                }
            }
            // The current item takes its state from the player.
            if (currentList && isCurrent) {
                // Neither playing nor paused leaves the state as the steps above set it.
                if (radio.audioService.isPlaying()) {
                    radio.cacheService.setStatus(url, radio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                } else if (radio.audioService.isPaused()) {
                    radio.cacheService.setStatus(url, CacheState.PAUSED);
                    changed = true;
                }
            }
        }
        // True when any flag or state was written. onPostExecute redraws the list only then.
        return Boolean.valueOf(changed);
    }

    @Override
    protected void onPostExecute(Object result) {
        // A cancelled task leaves the list alone.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
