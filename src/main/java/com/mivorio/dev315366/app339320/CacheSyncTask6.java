/*
 * Reconciles the cache service's entries on a background thread against the files in external
 * storage and against the item the audio service is handling. The result is a Boolean telling
 * whether any entry changed. onPostExecute then refreshes the list adapter when that result is
 * true and the task was not cancelled. The constructor leaves radio null, so it must be assigned
 * before execute.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask
{
    Radio56928 radio;

    CacheSyncTask6()
    {
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        // With no playlist or no cache service there is nothing to reconcile, so the task reports
        // no change.
        if (radio.playlist == null || radio.audioCacheService == null)
            return new Boolean(flag);
        // Storage availability decides whether cached flags are still valid. The mounted state
        // separately gates downloads of queued items.
        boolean flag1 = FileUtils.isExternalStorageAvailable();
        boolean flag2 = FileUtils.isExternalStorageMounted();
        // With no audio service, only stale cached flags are cleared and no playback status is
        // touched.
        if (radio.audioService == null)
        {
            int j = radio.playlist.getCount();
            for (int k = 0; k < j && !isCancelled(); k++)
            {
                AudioItem audioitem1 = radio.playlist.getItem(k);
                if (audioitem1 != null)
                {
                    String s1 = audioitem1.getUrl();
                    // An item stays marked cached only when external storage is available and the
                    // cached file for its URL exists.
                    if (radio.audioCacheService.hasItem(s1) && radio.audioCacheService.getItem(s1).isCached() && (!flag1 || !radio.isCached(s1)))
                    {
                        radio.audioCacheService.setFlag(s1, false);
                        flag = true;
                    }
                }
            }

            return new Boolean(flag);
        }
        AudioItem audioitem;
        CacheState cachestate;
        // The current item is taken only when the service plays this same playlist. Otherwise an
        // empty item stands in for it when items are compared.
        boolean samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
        if (samePlaylist)
            audioitem = radio.audioService.getCurrentItem();
        else
            audioitem = AudioItem.empty();
        int i = radio.playlist.getCount();
        flag = false;
        // isCancelled is checked before each item, so cancelling stops the loop between items
        // rather than mid-item.
        for (int i1 = 0; i1 < i && !isCancelled(); i1++)
        {
            AudioItem audioitem2 = radio.playlist.getItem(i1);
            if (audioitem2 == null)
                continue;
            String s = audioitem2.getUrl();
            boolean flag3 = audioitem2.isSameAs(audioitem);
            if (radio.audioCacheService.hasItem(s))
            {
                CacheItem cacheitem = radio.audioCacheService.getItem(s);
                if (cacheitem.isCached() && (!flag1 || !radio.isCached(s)))
                {
                    radio.audioCacheService.setFlag(s, false);
                    flag = true;
                }
                cachestate = cacheitem.getState();
                // Queued entries download only when storage is mounted and the item is
                // downloadable from a non-local source. Because of the else-if, a queued entry is
                // never checked for the stop case. Example: an entry marked PLAYING while the
                // service plays a different item is set to STOPPED.
                if (flag2 && cachestate == CacheState.QUEUED)
                {
                    if (audioitem2.isDownloadable() && !audioitem2.getSource().isLocal())
                    {
                        radio.audioCacheService.download(audioitem2.getUrl(), false, false);
                    }
                } else
                if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !flag3))
                {
                    radio.audioCacheService.setStatus(s, CacheState.STOPPED);
                    flag = true;
                }
            }
            // mark the item the service is currently handling
            if (samePlaylist && flag3)
            {
                // Playing takes precedence over paused, and streaming picks STREAMING over
                // PLAYING. setStatus runs even when hasItem was false for this URL.
                if (radio.audioService.isPlaying())
                {
                    if (radio.audioService.isStreaming())
                    {
                        radio.audioCacheService.setStatus(s, CacheState.STREAMING);
                        flag = true;
                    } else
                    {
                        radio.audioCacheService.setStatus(s, CacheState.PLAYING);
                        flag = true;
                    }
                } else
                if (radio.audioService.isPaused())
                {
                    radio.audioCacheService.setStatus(s, CacheState.PAUSED);
                    flag = true;
                }
            }
        }

        // Only setFlag and setStatus calls make the result true; starting a download does not.
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task skips the refresh even if it changed entries. notifyDataSetChanged
        // makes the list redraw from the updated data.
        if (!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
