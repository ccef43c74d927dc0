/*
 * Background task that reconciles the cache records of Radio56893's playlist with storage and with
 * the playback service, then refreshes the list when anything changed. doInBackground reads the
 * activity's playlist, cacheService and audioService fields on the worker thread and returns a
 * Boolean. onPostExecute, on the UI thread, notifies the list adapter only when that Boolean is
 * true and the task was not cancelled. Cancellation is checked before each item, so a cancelled
 * run stops early.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt2 extends AsyncTask {

   // Brings the cache state of every playlist item in line with the storage and the current playback.
   @Override
   protected final Object doInBackground(Object... params) {
      boolean changed;
      // Without a playlist or a cache service there is nothing to reconcile, and the result is
      // false.
      if(this.activity.playlist != null && this.activity.cacheService != null) {
         boolean storageReadable = FileUtils.isStorageReadable();
         boolean storageWritable = FileUtils.isStorageWritable();
         if(this.activity.audioService != null) {
            // Playback states are only assigned when the service is playing this same playlist;
            // otherwise the comparison uses AudioItem.empty() as the current item.
            boolean playingThisPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            AudioItem currentItem;
            if(playingThisPlaylist) {
               currentItem = this.activity.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.activity.playlist.size();
            changed = false;

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.get(i);
               if(item != null) {
                  String id = item.getId();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if(this.activity.cacheService.contains(id)) {
                     CacheItem cacheItem = this.activity.cacheService.get(id);
                     // A record marked cached is cleared when storage is unreadable or
                     // activity.isCached reports the file missing. For example, a cached item
                     // found while storage is unreadable flips to not cached.
                     if(cacheItem.isCached() && !(storageReadable && this.activity.isCached(id))) {
                        this.activity.cacheService.setCached(id, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Queued items start downloading only when storage is writable and the item
                     // is downloadable and not local; starting a download does not count as a
                     // change.
                     if(storageWritable && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getSource().isLocal()) {
                           this.activity.cacheService.startDownload(item.getId(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                        this.activity.cacheService.setState(id, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // This runs after the reset above, so the current item ends with the service's
                  // live state: STREAMING or PLAYING while playing, PAUSED while paused. It is set
                  // even without an existing cache record.
                  if(playingThisPlaylist && isCurrent) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.cacheService.setState(id, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.cacheService.setState(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.cacheService.setState(id, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without an audio service only the cached-file check runs, and playback states are
            // left untouched.
            int count = this.activity.playlist.size();
            changed = false;

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.get(i);
               if(item != null) {
                  String id = item.getId();
                  if(this.activity.cacheService.contains(id) && this.activity.cacheService.get(id).isCached() && !(storageReadable && this.activity.isCached(id))) {
                     this.activity.cacheService.setCached(id, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if(this.activity.playlist != null) {
            AudioCacheService cacheService = this.activity.cacheService;
         }

         changed = false;
      }

      return new Boolean(changed);
   }

   @Override
   protected final void onPostExecute(Object result) {
      // The adapter is only touched when the task was not cancelled and the result is true; the
      // cast expects a BaseAdapter.
      if(!this.isCancelled() && ((Boolean)result).booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }

   @Override
   protected final void onCancelled() {}

   Radio56893 activity;
}
