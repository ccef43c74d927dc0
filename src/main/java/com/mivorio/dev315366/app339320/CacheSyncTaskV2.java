/*
 * Reconciles a Radio56933 playlist with its cache service in the background and refreshes the list
 * afterwards if needed. Each playlist item has stale flags cleared, queued downloads re-requested
 * and PLAYING/STREAMING/PAUSED states rewritten from the audio service; the Boolean result tells
 * onPostExecute whether to notify the adapter. The radio field has no constructor and must be
 * assigned before execute.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskV2 extends AsyncTask {
   /**
    * A null value makes doInBackground throw on its first access; the same instance is later read
    * on the UI thread.
    */
   Radio56933 radio;

   @Override
   protected final Object doInBackground(final Object[] nothing) {
      boolean updateNeeded = false;

      // If either the playlist or the cache service is missing, the task returns false and the
      // list stays as it is.
      if (radio.playlist != null && radio.cacheService != null) {
         boolean existsExtStor = FileUtils.isExternalStorageAvailable();
         boolean availExtStor = FileUtils.isExternalStorageMounted();

         if (radio.audioService != null) {
            boolean playingThisPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            // For another playlist, curItem is AudioItem.empty() and playingThisPlaylist is false,
            // so the current-item block below is skipped.
            AudioItem curItem = playingThisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

            // The size is fixed at the start, and a cancel is noticed before the next item is
            // handled.
            for (int i = 0, plSize = radio.playlist.size(); i < plSize && !isCancelled(); i++) {
               AudioItem item = radio.playlist.getItem(i);

               if (item != null) {
                  String url = item.getUrl();
                  boolean isCurItem = item.isSameItem(curItem);

                  if (radio.cacheService.hasItem(url)) {
                     CacheItem entry = radio.cacheService.getCacheItem(url);

                     // Do not clear the flag while the item is still in use.
                     if (entry.isFlagged() && !(existsExtStor && radio.isCached(url))) {
                        // The flag is cleared only when external storage is unavailable or
                        // isCached returns false for the URL; either case counts as a change.
                        radio.cacheService.setFlag(url, false);
                        updateNeeded = true;
                     }

                     // This state was read before the current item's status is rewritten below, so
                     // these branches see the stored value.
                     CacheState itemState = entry.getState();

                     // A QUEUED entry is re-requested only when storage is mounted, the item is
                     // cacheable and its cache entry is not complete.
                     if (availExtStor && itemState == CacheState.QUEUED) {
                        // Queued item: request the download again when needed.
                        if (item.isCacheable() && !item.getCacheEntry().isComplete()) {
                           radio.cacheService.download(item.getUrl(), false, false);
                        }
                     } else if (itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) {
                        // This playlist is not the one playing or it isn't the current item, therefore it
                        // cannot be playing.
                        if (!playingThisPlaylist || !isCurItem) {
                           // A PLAYING or STREAMING entry that is not the current item of the
                           // playing playlist is set to STOPPED.
                           radio.cacheService.setStatus(url, CacheState.STOPPED);
                           updateNeeded = true;
                        }
                     }
                  }

                  // This block writes a status even for items without a cache entry and always
                  // marks a change. As a result, an active or paused player triggers a refresh on
                  // every run.
                  if (playingThisPlaylist && isCurItem) {
                     if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                           radio.cacheService.setStatus(url, CacheState.STREAMING);
                           updateNeeded = true;
                        } else {
                           radio.cacheService.setStatus(url, CacheState.PLAYING);
                           updateNeeded = true;
                        }
                     } else if (radio.audioService.isPaused()) {
                        radio.cacheService.setStatus(url, CacheState.PAUSED);
                        updateNeeded = true;
                     }
                  }
               }
            }
         } else {
            // Without an audio service only stale flags are cleared; play states are left
            // untouched.
            for (int i = 0, plSize = radio.playlist.size(); i < plSize && !isCancelled(); i++) {
               AudioItem item = radio.playlist.getItem(i);

               if (item != null) {
                  String url = item.getUrl();

                  if (radio.cacheService.hasItem(url)) {
                     CacheItem entry = radio.cacheService.getCacheItem(url);

                     // Do not clear the flag while the item is still in use.
                     if (entry.isFlagged() && !(existsExtStor && radio.isCached(url))) {
                        radio.cacheService.setFlag(url, false);
                        updateNeeded = true;
                     }
                  }
               }
            }
         }
      }

      return updateNeeded;
   }

   @Override
   protected final void onPostExecute(final Object result) {
      Boolean updateNeeded = (Boolean) result;

      // The refresh runs only on the UI thread, for an uncancelled task whose scan changed
      // something, and only when an adapter exists.
      if (!isCancelled() && updateNeeded) {
         BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }

   /**
    * No cleanup on cancel: entries already changed stay changed, and the adapter is not notified.
    */
   @Override
   protected final void onCancelled() {
   }
}
