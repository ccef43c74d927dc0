/*
 * Reconciles cache entries with a Radio56877 screen's playlist on a background thread and returns
 * whether any entry changed. doInBackground clears stale cache flags and, when a playback service
 * is bound, aligns entry statuses with the service's current item. onPostExecute then tells the
 * list adapter to redraw, but only for a true result of a task that was not cancelled.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {

   Radio56877 radio;


   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      // Without a playlist or a cache service nothing is checked and the result is false.
      if(this.radio.playlist != null && this.radio.audioCacheService != null) {
         boolean storageAvailable = FileUtils.isExternalStorageAvailable();
         boolean storageMounted = FileUtils.isExternalStorageMounted();
         AudioItem currentItem;
         if(this.radio.audioService != null) {
            // When the service holds another playlist, the empty item stands in for its current
            // item, and the status step further down is skipped for every item.
            boolean samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
            if(samePlaylist) {
               currentItem = this.radio.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            changed = false;
            int size = this.radio.playlist.size();

            for(int i = 0; i < size; ++i) {
               if(this.isCancelled()) {
                  break;
               }

               AudioItem item = this.radio.playlist.getItem(i);
               if(item != null) {
                  String key = item.getKey();
                  boolean isCurrent = item.matchesCurrent(currentItem);
                  if(this.radio.audioCacheService.hasItem(key)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                     // A flagged entry loses its flag when storage is unavailable or isCached is
                     // false for the key.
                     if(cacheItem.isFlagged() && (!storageAvailable || !this.radio.isCached(key))) {
                        this.radio.audioCacheService.setFlag(key, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // A queued entry starts a download only on mounted storage, for an item that
                     // needs one and whose cache settings are not enabled; this does not set
                     // changed.
                     if(storageMounted && state == CacheState.QUEUED) {
                        if(item.needsDownload() && !item.getCacheSettings().isEnabled()) {
                           this.radio.audioCacheService.download(item.getKey(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        // An entry still marked playing or streaming is stopped unless it is the
                        // current item of the service's own playlist.
                        this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // Runs even when the cache had no entry for the key; streaming wins over
                  // playing, and a service that is neither playing nor paused leaves the status as
                  // it was.
                  if(samePlaylist && isCurrent) {
                     if(this.radio.audioService.isPlaying()) {
                        if(this.radio.audioService.isStreaming()) {
                           this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.radio.audioService.isPaused()) {
                        this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no playback service only the flag check runs, and statuses are left alone.
            changed = false;
            int size = this.radio.playlist.size();

            for(int i = 0; i < size; ++i) {
               if(this.isCancelled()) {
                  break;
               }

               AudioItem item = this.radio.playlist.getItem(i);
               if(item != null) {
                  String key = item.getKey();
                  if(this.radio.audioCacheService.hasItem(key)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                     if(cacheItem.isFlagged() && (!storageAvailable || !this.radio.isCached(key))) {
                        this.radio.audioCacheService.setFlag(key, false);
                        changed = true;
                     }
                  }
               }
            }
         }
      } else {
         if(this.radio.playlist != null) {
            AudioCacheService cacheService = this.radio.audioCacheService;
         }

         changed = false;
      }

      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {}

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      if(!this.isCancelled() && changed.booleanValue()) {
         // getListAdapter is cast to BaseAdapter, so the screen's adapter must extend it or a
         // ClassCastException is thrown.
         BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
         if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }

   }
}
