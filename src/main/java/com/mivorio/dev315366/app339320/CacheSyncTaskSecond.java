/*
 * Reconciles the second radio screen's audio cache records with its playlist and the player, off
 * the UI thread. The list is refreshed afterwards only if something changed. A set cached flag is
 * cleared when storage is unavailable or radio.isCached(key) is false. A queued item is sent to
 * download when storage is mounted and its source is downloadable and not a stream URL. Records
 * marked playing or streaming that do not match the player's current item are set to STOPPED, and
 * the current item takes STREAMING, PLAYING or PAUSED from the player. Without a player service,
 * only the flag check runs.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskSecond extends AsyncTask {
    /**
     * Assigned by the caller before execute; both task phases use it without a null check.
     */
    Radio56899 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // A missing playlist or cache service makes the task return false at once.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // The storage checks are taken once per run and reused for every item.
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageMounted = FileUtils.isExternalStorageMounted();
            boolean onCurrentPlaylist;
            AudioItem currentItem;
            // A player on a different playlist makes AudioItem.empty() the comparison target, so
            // no item counts as current. With no player, the flag-only loop is used instead.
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
                // isCancelled is tested before each item; a cancel ends the pass early, and
                // updates already written stay in place.
                while (index < count)
                    if (isCancelled()) {
                        break;
                    } else {
                        AudioItem item = radio.playlist.getItem(index);
                        if (item != null) {
                            String key = item.getKey();
                            boolean isCurrent = item.isSameAs(currentItem);
                            if (radio.audioCacheService.hasItem(key)) {
                                CacheItem cacheItem = radio.audioCacheService.getItem(key);
                                // Example: with the flag set and storage available but
                                // radio.isCached false, the flag is cleared. With storage
                                // unavailable, the flag is cleared regardless of isCached.
                                if (cacheItem.isCached() && !(storageAvailable && radio.isCached(key))) {
                                    radio.audioCacheService.setFlag(key, false);
                                    changed = true;
                                }
                                CacheState state = cacheItem.getState();
                                // A download is started for queued, downloadable, non-stream items
                                // only, and it does not mark the result as changed.
                                if (storageMounted && state == CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.getSource().isStreamUrl())
                                        radio.audioCacheService.download(item.getKey(), false, false);
                                } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!onCurrentPlaylist || !isCurrent)) {
                                    // Playing or streaming records are reset when the item is not
                                    // the player's current one on this playlist.
                                    radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // Runs even when the cache had no record for the key. A playing player
                            // gives STREAMING or PLAYING, a paused player gives PAUSED, and any
                            // other state writes nothing.
                            if (onCurrentPlaylist && isCurrent)
                                if (radio.audioService.isPlaying())
                                    if (radio.audioService.isStreaming()) {
                                        radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                        changed = true;
                                    }
                                else if (radio.audioService.isPaused()) {
                                    radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                    changed = true;
                                }
                        }
                        index++;
                    }
            } else {
                // Without a player, only stale cached flags are cleared.
                int count = radio.playlist.size();
                int index = 0;
                while (index < count)
                    if (isCancelled()) {
                        break;
                    } else {
                        AudioItem item = radio.playlist.getItem(index);
                        if (item != null) {
                            String key = item.getKey();
                            if (radio.audioCacheService.hasItem(key) && radio.audioCacheService.getItem(key).isCached() && !(storageAvailable && radio.isCached(key))) {
                                radio.audioCacheService.setFlag(key, false);
                                changed = true;
                            }
                        }
                        index++;
                    }
            }
        }
        // The boxed change flag becomes the onPostExecute argument.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean result = (Boolean) o;
        // Cancelled runs and runs with no change skip the adapter refresh.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
