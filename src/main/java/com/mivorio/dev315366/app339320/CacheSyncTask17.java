/*
 * Brings the cache service's per-item records in line with the playlist and the player on a
 * background thread. It returns whether any record changed so that onPostExecute can refresh the
 * list. A cached flag is cleared when storage is unavailable or the radio reports the key as not
 * cached. Queued items are sent to download when storage is mounted. Playing or streaming records
 * for items that are not the player's current item are stopped, and the current item's record
 * follows the player state. Without a player service, only the cached-flag check runs.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask17 extends AsyncTask {
    /**
     * Must be set before execute; doInBackground and onPostExecute both dereference it.
     */
    Radio56898 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or no cache service, the task does nothing and returns false.
        if (radio.playlist != null && radio.cacheService != null) {
            // Both storage states are read once, so every item in this pass is judged against the
            // same snapshot.
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageMounted = FileUtils.isExternalStorageMounted();
            boolean onCurrentPlaylist;
            AudioItem currentItem;
            // If the player is on this playlist, its current item is the comparison target;
            // otherwise AudioItem.empty() stands in. With no player, the other branch below is
            // taken and these values are not read.
            if (radio.audioService != null) {
                onCurrentPlaylist = radio.playlist.contains(radio.audioService.getPlaylist());
                if (onCurrentPlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
            } else {
                currentItem = null;
                onCurrentPlaylist = false;
            }
            if (radio.audioService != null) {
                int count = radio.playlist.size();
                int index = 0;
                // Cancellation is checked before each item, so a cancel stops the loop between
                // items and keeps the changes already made.
                while (index < count)
                    if (isCancelled()) {
                        break;
                    } else {
                        AudioItem item = radio.playlist.getItem(index);
                        if (item != null) {
                            String key = item.getKey();
                            boolean isCurrent = item.isSameAs(currentItem);
                            if (radio.cacheService.hasItem(key)) {
                                CacheItem cacheItem = radio.cacheService.getItem(key);
                                // Example: the flag is set, storage is available and
                                // radio.isCached returns false, so the flag is cleared and changed
                                // becomes true. If storage is unavailable, the flag is cleared
                                // whatever isCached says.
                                if (cacheItem.isCached() && !(storageAvailable && radio.isCached(key))) {
                                    radio.cacheService.setFlag(key, false);
                                    changed = true;
                                }
                                CacheState state = cacheItem.getState();
                                // Only queued items trigger a download, and only for downloadable
                                // non-stream sources; changed is not set, so a download request
                                // alone does not refresh the list.
                                if (storageMounted && state == CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.getSource().isStreamUrl())
                                        radio.cacheService.download(item.getKey(), false, false);
                                } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!onCurrentPlaylist || !isCurrent)) {
                                    // Reached for PLAYING or STREAMING records when the player is
                                    // on another playlist or this item is not its current one;
                                    // these become STOPPED.
                                    radio.cacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // This runs whether or not the cache had the key. Playing maps to
                            // STREAMING or PLAYING, and paused maps to PAUSED; any other player
                            // state leaves the status as set above.
                            if (onCurrentPlaylist && isCurrent)
                                if (radio.audioService.isPlaying())
                                    if (radio.audioService.isStreaming()) {
                                        radio.cacheService.setStatus(key, CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        radio.cacheService.setStatus(key, CacheState.PLAYING);
                                        changed = true;
                                    }
                                else if (radio.audioService.isPaused()) {
                                    radio.cacheService.setStatus(key, CacheState.PAUSED);
                                    changed = true;
                                }
                        }
                        index++;
                    }
            } else {
                // With no player, playback states are left alone and only stale cached flags are
                // cleared.
                int count = radio.playlist.size();
                int index = 0;
                while (index < count)
                    if (isCancelled()) {
                        break;
                    } else {
                        AudioItem item = radio.playlist.getItem(index);
                        if (item != null) {
                            String key = item.getKey();
                            if (radio.cacheService.hasItem(key) && radio.cacheService.getItem(key).isCached() && !(storageAvailable && radio.isCached(key))) {
                                radio.cacheService.setFlag(key, false);
                                changed = true;
                            }
                        }
                        index++;
                    }
            }
        }
        // The boxed flag is handed to onPostExecute as the result.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean result = (Boolean) o;
        // The list adapter is notified only when the task was not cancelled and at least one
        // record changed.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
