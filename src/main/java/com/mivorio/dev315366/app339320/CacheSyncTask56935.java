/*
 * Keeps the cache service's per-item records consistent with external storage and the audio
 * service's playback, scanning the activity's playlist off the main thread. It clears cached flags
 * whose file checks fail, enqueues queued remote items while storage is mounted, stops stale
 * playing or streaming records and copies the live state onto the current item. A true result
 * makes onPostExecute notify the list adapter.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 *
 * Synchronizer for audio cache and audio playback
 *
 */
final class CacheSyncTask56935 extends AsyncTask
{
    /**
     * No constructor assigns this, so it must be set before execute; a null value throws on the
     * first line of doInBackground.
     */
    Radio56935 radio;

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean modifiedFlag = false;
        boolean externalAvailable;
        boolean externalMounted;
        boolean samePlaylist;
        int i;
        int n;

        // If either the playlist or the cache service is missing, modifiedFlag stays false and
        // nothing is touched.
        if (radio.playlist != null && radio.cacheService != null) {
            externalAvailable = FileUtils.isExternalStorageAvailable();
            externalMounted = FileUtils.isExternalStorageMounted();

            if (radio.audioService != null) {
                samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem;

                // The service's current item only counts when both refer to the same playlist;
                // otherwise the empty item is used, and samePlaylist blocks any live-state update.
                if (samePlaylist) {
                    currentItem = radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                n = radio.playlist.size();
                i = 0;

                // Cancellation is checked before each item, so a cancelled task stops early, but
                // earlier changes remain.
                while (i < n && !isCancelled())
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String s = item.getKey();
                        boolean isCurrentItem = item.isSameAs(currentItem);

                        if (radio.cacheService.contains(s)) {
                            CacheItem cacheItem = radio.cacheService.getItem(s);

                            if (cacheItem.isCached()) {
                                // Example: if external storage is unavailable, fileExists is false
                                // even for a present file, and the cached flag is cleared.
                                boolean fileExists = externalAvailable && radio.isCached(s);

                                if (!fileExists) {
                                    radio.cacheService.setCached(s, false);
                                    modifiedFlag = true;
                                }
                            }

                            CacheState state = cacheItem.getState();

                            // The enqueue does not set modifiedFlag. Queued items that are local
                            // or not downloadable, or any queued item while storage is unmounted,
                            // are left queued.
                            if (externalMounted && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.isLocal()) {
                                    radio.cacheService.enqueue(item.getKey(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // When the playlists differ, this stops every playing or streaming
                                // record. Otherwise it stops all but the current item's.
                                if (!samePlaylist || !isCurrentItem) {
                                    radio.cacheService.setState(s, CacheState.STOPPED);
                                    modifiedFlag = true;
                                }
                            }
                        }

                        // Runs whether or not the cache held the key. Each playing or paused sync
                        // marks a change, so the list refreshes on every pass during playback.
                        if (samePlaylist && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setState(s, CacheState.STREAMING);
                                    modifiedFlag = true;
                                } else {
                                    radio.cacheService.setState(s, CacheState.PLAYING);
                                    modifiedFlag = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setState(s, CacheState.PAUSED);
                                modifiedFlag = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without a bound audio service, only the cached flags are checked against
                // storage.
                n = radio.playlist.size();
                i = 0;

                while (i < n && !isCancelled()) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String s = item.getKey();

                        if (radio.cacheService.contains(s) && radio.cacheService.getItem(s).isCached()) {
                            boolean fileExists = externalAvailable && radio.isCached(s);

                            if (!fileExists) {
                                radio.cacheService.setCached(s, false);
                                modifiedFlag = true;
                            }
                        }
                    }

                    i++;
                }
            }
        } else {
            if (radio.playlist != null) {
                @SuppressWarnings("unused")
                AudioCacheService service = radio.cacheService;
            }
        }
        return new Boolean(modifiedFlag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // Executes on the main thread and skips the refresh when cancelled or when nothing
        // changed.
        if (!isCancelled() && result.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
