/*
 * Runs in the background to bring the cache service's per-item records for a Radio56900 playlist
 * in line with storage and the player. When any record changed, it refreshes the list on the UI
 * thread. With an audio service present it clears flags of complete entries that can no longer be
 * read, starts downloads for queued items, stops stale playing or streaming states, and copies the
 * current item's playing, streaming or paused state. Without an audio service it only clears
 * flags. The worker thread reads and writes the activity's fields directly, and onPostExecute acts
 * on the Boolean result.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask9 extends AsyncTask {

    // Fields.............................................

    Radio56900 radio;

    // Methods............................................

    // Syncs the cache state of each playlist item with the player; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object params[]) {
        Boolean result;
        boolean storageReadable;
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, so the task reports
        // no change and the adapter is left alone.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService audiocacheservice = radio.audioCacheService;
            }
            return new Boolean(false);
        } else {
            changed = false;
            storageReadable = FileUtils.isStorageReadable();
            boolean storageWritable = FileUtils.isStorageWritable();
            if (radio.audioService != null) {
                // The service's current item can only match when it plays this same playlist.
                // Otherwise an empty item is used, so no entry counts as current.
                boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem;
                int count;
                if (samePlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                count = radio.playlist.size();
                // isCancelled is checked before each item, so cancelling stops the scan between
                // items; changes already made are kept.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem audioitem = radio.playlist.get(index);
                    if (audioitem != null) {
                        String key = audioitem.getKey();
                        boolean isCurrent = audioitem.isSameAs(currentItem);
                        if (radio.audioCacheService.hasItem(key)) {
                            CacheItem cacheitem = radio.audioCacheService.getItem(key);
                            // A complete entry loses its flag unless storage is readable and its
                            // file is in the cache.
                            if (cacheitem.isComplete() && !(storageReadable && radio.isCached(key))) {
                                radio.audioCacheService.setFlag(key, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // A queued item is downloaded only when storage is writable and the
                            // item is downloadable and not stream-only. When storage is not
                            // writable, a queued item reaches the else branch and, being neither
                            // playing nor streaming, is left unchanged.
                            if (storageWritable && cachestate == CacheState.QUEUED) {
                                if (audioitem.isDownloadable() && !audioitem.getSource().isStreamOnly())
                                    radio.audioCacheService.download(audioitem.getKey(), false, false);
                            } else
                                if (cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                                    if (!samePlaylist || !isCurrent) {
                                        radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                        changed = true;
                                    }
                        }
                        // This runs whether or not hasItem found a record for the key. A current
                        // item that is neither playing nor paused keeps its status.
                        if (samePlaylist && isCurrent)
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                                if (radio.audioService.isPaused()) {
                                    radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                    changed = true;
                                }
                    }
                }

            } else {
                // Without an audio service no item can be current, so only the readability check
                // on complete entries runs.
                int count = radio.playlist.size();
                int index = 0;
                while (index < count && !isCancelled()) {
                    AudioItem audioitem = radio.playlist.get(index);
                    if (audioitem != null) {
                        String key = audioitem.getKey();
                        if (radio.audioCacheService.hasItem(key) && radio.audioCacheService.getItem(key).isComplete() && !(storageReadable && radio.isCached(key))) {
                            radio.audioCacheService.setFlag(key, false);
                            changed = true;
                        }
                    }
                    index++;
                }
            }
            result = new Boolean(changed);
        }
        return result;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // notifyDataSetChanged runs only when at least one record changed, so a scan that changed
        // nothing does not redraw the list.
        Boolean result = (Boolean) obj;
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) radio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
