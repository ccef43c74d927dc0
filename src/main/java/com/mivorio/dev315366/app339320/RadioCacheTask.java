/*
 * Runs off the UI thread to bring each playlist entry's record in the AudioCacheService into line
 * with storage and the player, then refreshes the list if anything changed. doInBackground walks
 * radio.playlist. A cached mark on a track that is no longer available is cleared. QUEUED entries
 * are queued for download when storage is mounted. PLAYING or STREAMING records that are not the
 * current item are set to STOPPED. When an AudioService is bound, the current item of the current
 * playlist takes its state from the player. The Boolean result reaches onPostExecute, which calls
 * notifyDataSetChanged on the list adapter unless the task was cancelled.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheTask extends AsyncTask
{

    RadioCacheTask()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // Without a playlist or a bound cache service there is nothing to check, and the task
        // reports no change.
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            // Storage is checked once before the loop, so every entry is judged against the same
            // result.
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageMounted = FileUtils.isExternalStorageMounted();
            if(radio.audioService != null)
            {
                boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem;
                // When the service plays another playlist, AudioItem.empty() is used as the
                // current item for the isSameAs checks below.
                if(isCurrentPlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // isCancelled is tested before each entry, so a cancelled task stops partway
                // through. Once changed is true it stays true.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if(audioitem == null)
                        continue;
                    String url = audioitem.getUrl();
                    boolean isCurrent = audioitem.isSameAs(currentItem);
                    if(radio.audioCacheService.contains(url))
                    {
                        CacheItem cacheitem = radio.audioCacheService.getItem(url);
                        // a cached entry whose cache is no longer usable loses its cached mark
                        if(cacheitem.isCached() && !(storageAvailable && radio.isTrackCached(url)))
                        {
                            radio.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // Only QUEUED entries on mounted storage are queued, and only when they
                        // are downloadable and not yet downloaded. The two false arguments go to
                        // queueDownload as given.
                        if(storageMounted && cachestate == CacheState.QUEUED)
                        {
                            if(audioitem.isDownloadable() && !audioitem.getDownloadInfo().isDownloaded())
                                radio.audioCacheService.queueDownload(audioitem.getUrl(), false, false);
                        } else
                        if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent))
                        {
                            // A record still marked PLAYING or STREAMING whose entry is not the
                            // current item of the current playlist is reset here.
                            radio.audioCacheService.setState(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current entry's state is written on every pass, even when it already
                    // matches. So changed is always true while the player is playing or paused,
                    // and the list is refreshed each run.
                    if(isCurrentPlaylist && isCurrent)
                    {
                        if(radio.audioService.isPlaying())
                        {
                            if(radio.audioService.isStreaming())
                            {
                                radio.audioCacheService.setState(url, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                radio.audioCacheService.setState(url, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if(radio.audioService.isPaused())
                        {
                            radio.audioCacheService.setState(url, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else
            {
                // With no AudioService, only the cached mark is checked and play states are left
                // as they are.
                int count = radio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String url = audioitem.getUrl();
                        if(radio.audioCacheService.contains(url) && radio.audioCacheService.getItem(url).isCached() && !(storageAvailable && radio.isTrackCached(url)))
                        {
                            radio.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if(radio.playlist != null)
            {
                AudioCacheService audiocacheservice = radio.audioCacheService;
            }
            changed = false;
        }
        // The flag is boxed to fit the raw AsyncTask's Object return type.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // A cancelled task skips the refresh even if records changed.
        if(!isCancelled() && result.booleanValue())
        {
            BaseAdapter listadapter = (BaseAdapter)radio.getListAdapter();
            if(listadapter != null)
                listadapter.notifyDataSetChanged();
        }
    }

    /**
     * Set by the caller after construction. doInBackground reads it on a worker thread and
     * onPostExecute reads it on the UI thread.
     */
    Radio56888 radio;
}
