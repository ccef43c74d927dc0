/*
 * Reconciles the cache service's per-URL records for every item in a Radio56876 playlist with what
 * storage and the audio service report, then refreshes the list. doInBackground walks the playlist
 * once and returns a Boolean telling whether any record changed. onPostExecute uses that Boolean
 * to decide on notifyDataSetChanged. The radio field is dereferenced without a check, so it has to
 * be assigned before execute.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask
{

    protected final void onCancelled()
    {
    }

    /**
     * When playlist or audioCacheService is null, this returns false without touching anything.
     * Otherwise flag turns true on every setCached or setState call, while download calls leave it
     * unchanged.
     */
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            // Both storage checks are read once per run, so a mount change during the loop only
            // shows up on the next execution.
            boolean flag1 = FileUtils.isExternalStorageAvailable();
            boolean flag2 = FileUtils.isExternalStorageMounted();
            if(radio.audioService != null)
            {
                // flag3 is true when the service plays this same playlist; otherwise an empty item
                // stands in, so no entry matches as current.
                boolean flag3 = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem audioitem = flag3 ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int i = radio.playlist.size();
                for(int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem1 = radio.playlist.getItem(j);
                    if(audioitem1 != null)
                    {
                        String s = audioitem1.getUrl();
                        boolean flag4 = audioitem1.isSameItem(audioitem);
                        if(radio.audioCacheService.contains(s))
                        {
                            CacheItem cacheitem = radio.audioCacheService.get(s);
                            if(cacheitem.isCached())
                            {
                                boolean flag5;
                                // A record marked cached stays marked only when storage is
                                // available and Radio56876.isCached confirms the URL; otherwise it
                                // is unmarked.
                                if(flag1 && Radio56876.isCached(radio, s))
                                    flag5 = true;
                                else
                                    flag5 = false;
                                if(!flag5)
                                {
                                    radio.audioCacheService.setCached(s, false);
                                    flag = true;
                                }
                            }
                            CacheState cachestate = cacheitem.getCacheState();
                            // Queued entries are downloaded only while storage is mounted and the
                            // item is downloadable and not local. An entry still PLAYING or
                            // STREAMING that is not the service's current item is reset to
                            // STOPPED.
                            if(flag2 && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem1.isDownloadable() && !audioitem1.getSourceType().isLocal())
                                {
                                    radio.audioCacheService.download(audioitem1.getUrl(), false, false);
                                }
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4))
                            {
                                radio.audioCacheService.setState(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // The current item takes its state from the service: playing gives
                        // STREAMING or PLAYING, paused gives PAUSED, and any other player state
                        // leaves it untouched. Example: three items, the service streams item 1
                        // and item 0 is still PLAYING; item 0 becomes STOPPED, item 1 becomes
                        // STREAMING, and the result is true.
                        if(flag3 && flag4)
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setState(s, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    radio.audioCacheService.setState(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setState(s, CacheState.PAUSED);
                                flag = true;
                            }
                    }
                }

            } else
            {
                // Without an audio service only the cached-file check runs; playback states and
                // queued downloads are left alone.
                int k = radio.playlist.size();
                for(int l = 0; l < k && !isCancelled(); l++)
                {
                    AudioItem audioitem2 = radio.playlist.getItem(l);
                    if(audioitem2 != null)
                    {
                        String s1 = audioitem2.getUrl();
                        if(radio.audioCacheService.contains(s1))
                        {
                            CacheItem cacheitem1 = radio.audioCacheService.get(s1);
                            if(cacheitem1.isCached())
                            {
                                boolean flag6;
                                if(flag1 && Radio56876.isCached(radio, s1))
                                    flag6 = true;
                                else
                                    flag6 = false;
                                if(!flag6)
                                {
                                    radio.audioCacheService.setCached(s1, false);
                                    flag = true;
                                }
                            }
                        }
                    }
                }

            }
        } else
        if(radio.playlist != null)
        {
            AudioCacheService audiocacheservice = radio.audioCacheService;
        }
        return new Boolean(flag);
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // The adapter is refreshed only when the background pass changed something and the task
        // was not cancelled.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Radio56876 radio;

    CacheStateRefreshTask()
    {
    }
}
