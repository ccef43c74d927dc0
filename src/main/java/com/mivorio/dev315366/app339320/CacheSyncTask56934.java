/*
 * Walks the activity's playlist on a background thread and brings each item's entry in the audio
 * cache service into line with storage and playback. Cached marks are dropped when the storage
 * checks fail. Queued remote downloadable items are enqueued while storage is mounted. Stale
 * playing or streaming marks become stopped, and the service's current item takes its live state.
 * doInBackground reports whether any entry changed, and onPostExecute then refreshes the list
 * adapter.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask56934 extends AsyncTask
{
    /**
     * No constructor sets this field, so it must be assigned before execute; doInBackground
     * dereferences it at once.
     */
    Radio56934 radio;

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean modified;
        // With no playlist or no cache service there is nothing to sync, and the result is false.
        if (radio.playlist != null && radio.audioCacheService != null)
        {
            boolean externalAvailable = FileUtils.isExternalStorageAvailable();
            boolean externalMounted = FileUtils.isExternalStorageMounted();
            if (radio.audioService != null)
            {
                // If the playlists differ, every playing or streaming entry in this list is set to
                // stopped, and no entry receives live state.
                boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                modified = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getKey();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (radio.audioCacheService.contains(key))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // Example: with storage available and radio.isCached true, the mark
                            // stays. If either check is false, the mark is cleared and counts as a
                            // change.
                            if (cacheItem.isCached() && !(externalAvailable && radio.isCached(key)))
                            {
                                radio.audioCacheService.setCached(key, false);
                                modified = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Enqueuing does not set modified, so it triggers no adapter refresh.
                            // Local or non-downloadable queued items stay queued.
                            if (externalMounted && state == CacheState.QUEUED)
                            {
                                if (item.isDownloadable() && !item.getSource().isLocal())
                                    radio.audioCacheService.enqueue(item.getKey(), false, false);
                            } else
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrentItem))
                            {
                                radio.audioCacheService.setState(key, CacheState.STOPPED);
                                modified = true;
                            }
                        }
                        // This step runs even when the cache lacks the key. Playing or paused both
                        // set modified, so every sync during playback requests a refresh. A
                        // stopped service leaves the entry unchanged.
                        if (samePlaylist && isCurrentItem)
                        {
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setState(key, CacheState.STREAMING);
                                    modified = true;
                                } else
                                {
                                    radio.audioCacheService.setState(key, CacheState.PLAYING);
                                    modified = true;
                                }
                            } else
                            if (radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setState(key, CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }
            } else
            {
                // Without an audio service, only the cached marks are checked, and playback states
                // are left alone.
                int count = radio.playlist.size();
                modified = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getKey();
                        if (radio.audioCacheService.contains(key) && radio.audioCacheService.getItem(key).isCached()
                                && !(externalAvailable && radio.isCached(key)))
                        {
                            radio.audioCacheService.setCached(key, false);
                            modified = true;
                        }
                    }
                }
            }
        } else
        {
            if (radio.playlist != null)
            {
                @SuppressWarnings("unused")
                AudioCacheService service = radio.audioCacheService;
            }
            modified = false;
        }
        return new Boolean(modified);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // Runs on the main thread. A cancelled task or an unchanged cache skips
        // notifyDataSetChanged.
        if (!isCancelled() && result.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
