/*
 * Reconciles the cache service's per-item entries with the Radio56941 playlist and the audio
 * service's playback state, on a background thread, and reports whether anything changed. Without
 * an audio service, only finished entries whose files are missing are unflagged. With one, queued
 * items may start downloading, and playing, streaming and paused statuses are made to follow the
 * service's current item. onPostExecute then refreshes the list adapter on the UI thread, only
 * when something changed and the task was not cancelled.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the current playback state.
final class CacheSyncTask12 extends AsyncTask
{
    /**
     * No constructor sets this field, so it must be assigned before the task runs; otherwise
     * doInBackground dereferences null.
     */
    Radio56941          radio;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        int i;
        boolean changed;
        boolean storageAvailable;
        boolean storageMounted;
        boolean inCurrentPlaylist;
        AudioItem currentItem;
        if (radio.playlist != null && radio.cacheService != null)
        {
            // Storage state is read once per run, so every item is judged against the same
            // availability and mount values.
            storageAvailable = FileUtils.isExternalStorageAvailable();
            storageMounted = FileUtils.isExternalStorageMounted();
            if (radio.audioService != null)
            {
                // If the service's playlist is not part of this one, currentItem is
                // AudioItem.empty(). Below, isCurrent only counts together with inCurrentPlaylist.
                inCurrentPlaylist = radio.playlist.contains(radio.audioService.getPlaylist());
                if (inCurrentPlaylist)
                {
                    currentItem = radio.audioService.getCurrentItem();
                } else
                {
                    currentItem = AudioItem.empty();
                }
                changed = false;
                i = 0;
                // The size is read once. The loop also stops on cancellation, so changed then
                // reflects only the items processed so far.
                for (int count = radio.playlist.size(); i < count && !isCancelled(); i++)
                {
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if (audioItem != null)
                    {
                        String key = audioItem.getKey();
                        boolean isCurrent = audioItem.matches(currentItem);
                        if (radio.cacheService.hasItem(key))
                        {
                            CacheItem cacheItem = radio.cacheService.getItem(key);
                            // A finished entry is unflagged when storage is unavailable or the
                            // file is no longer cached.
                            if (cacheItem.isFinished() && (!storageAvailable || !radio.isCached(key)))
                            {
                                radio.cacheService.setFlag(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued entry downloads only if storage is mounted, the item is
                            // downloadable and its source is not local. Example: queued with
                            // storage unmounted falls to the next test, where the QUEUED state
                            // matches neither PLAYING nor STREAMING, so nothing happens.
                            if (storageMounted && state == CacheState.QUEUED)
                            {
                                if (audioItem.isDownloadable() && !audioItem.getSource().isLocal())
                                {
                                    radio.cacheService.download(audioItem.getKey(), false, false);
                                }
                            } else
                            if (state == CacheState.PLAYING || state == CacheState.STREAMING)
                            {
                                // A playing or streaming status is stopped on any row that is not
                                // the service's current item.
                                if (!inCurrentPlaylist || !isCurrent)
                                {
                                    radio.cacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This is also reached when the cache service has no entry for the key. It
                        // overwrites the current item's status after the stop check: STREAMING or
                        // PLAYING while playing, PAUSED while paused, and nothing otherwise.
                        if (inCurrentPlaylist && isCurrent)
                        {
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (radio.audioService.isPaused())
                            {
                                radio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else
            {
                changed = false;
                i = 0;
                // With no audio service, only the finished-entry cleanup runs, under the same
                // conditions as in the other branch.
                for (int count = radio.playlist.size(); i < count && !isCancelled(); i++)
                {
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if (audioItem != null)
                    {
                        String key = audioItem.getKey();
                        if (radio.cacheService.hasItem(key) && radio.cacheService.getItem(key).isFinished() && (!storageAvailable || !radio.isCached(key)))
                        {
                            radio.cacheService.setFlag(key, false);
                            changed = true;
                        }
                    }
                }

            }
        } else
        {
            if (radio.playlist != null)
            {
                AudioCacheService audiocacheservice = radio.cacheService;
            }
            // With no playlist or no cache service, nothing is examined and the result is false.
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // A cancelled run or an unchanged result skips the adapter refresh. This runs on the UI
        // thread, so notifying the adapter is allowed.
        if (!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
