/*
 * Runs in the background to bring the cache service's entries into line with the activity's
 * playlist and the audio service's playback state, then redraws the list if anything changed. For
 * each playlist item, doInBackground drops flags whose storage or cached file is gone. It
 * downloads queued, cacheable, incomplete items, and stops entries left playing or streaming that
 * are not the player's current item. It then copies the player's state onto the current item. The
 * returned Boolean decides in onPostExecute, on the UI thread, whether notifyDataSetChanged is
 * called. radio has no constructor and is dereferenced at once, so it must be assigned before
 * execute.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTaskV2 extends AsyncTask {
   Radio56887 radio;

   // Clears stale cache flags and mirrors the service's playback state onto the cache entries.
   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed = false;
      if (radio.playlist != null && radio.audioCacheService != null) {
         // Storage state is sampled once per pass, so a change during the loop is not seen until
         // the next run.
         boolean storageAvailable = FileUtils.isExternalStorageAvailable();
         boolean storageMounted = FileUtils.isExternalStorageMounted();
         if (radio.audioService != null) {
            // Only when the service holds this same playlist is syncItem the player's current
            // item; otherwise it is AudioItem.empty(), and the status writes below are skipped
            // because they require isCurrent.
            boolean isCurrent = radio.playlist.isSameAs(radio.audioService.getPlaylist());
            AudioItem syncItem = isCurrent ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int i = 0;

            // The loop bound is fixed at the starting size, and each step checks isCancelled so a
            // cancel stops the scan.
            for(int max = radio.playlist.size(); i < max && !isCancelled(); ++i) {
               AudioItem item = radio.playlist.getItem(i);
               if (item != null) {
                  String key = item.getKey();
                  boolean isSync = item.isSameAs(syncItem);
                  if (radio.audioCacheService.hasItem(key)) {
                     CacheItem cacheItem = radio.audioCacheService.getItem(key);
                     if (cacheItem.isFlagged()) {
                        // The flag is kept only when storage is available and
                        // Radio56887.isCachedFile confirms the file; storage unavailable clears it
                        // regardless of the file.
                        boolean shouldClear = !storageAvailable || !Radio56887.isCachedFile(radio, key);
                        if (shouldClear) {
                           radio.audioCacheService.setFlag(key, false);
                           changed = true;
                        }
                     }

                     CacheState cacheStatus = cacheItem.getState();
                     // The else branch also covers a queued entry while storage is unmounted, but
                     // it changes only PLAYING or STREAMING entries that are not the player's
                     // current item, setting them to STOPPED.
                     if (storageMounted && cacheStatus == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getCacheInfo().isComplete()) {
                           radio.audioCacheService.download(item.getKey(), false, false);
                        }
                     } else if ((cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING) && (!isCurrent || !isSync)) {
                        radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // This runs after the reset above and does not depend on hasItem, so the synced
                  // key gets a status even without a prior entry. Playing gives STREAMING or
                  // PLAYING, paused gives PAUSED, and other states write nothing.
                  if (isCurrent && isSync) {
                     if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                           radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                           changed = true;
                        } else {
                           radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no audio service, statuses are left as they are and only stale flags are
            // cleared.
            int i = 0;

            for(int max = radio.playlist.size(); i < max && !isCancelled(); ++i) {
               AudioItem item = radio.playlist.getItem(i);
               if (item != null) {
                  String key = item.getKey();
                  if (radio.audioCacheService.hasItem(key) && radio.audioCacheService.getItem(key).isFlagged()) {
                     boolean shouldClear = !storageAvailable || !Radio56887.isCachedFile(radio, key);
                     if (shouldClear) {
                        radio.audioCacheService.setFlag(key, false);
                        changed = true;
                     }
                  }
               }
            }
         }
      }

      // Boxed to Boolean for onPostExecute, which casts and unboxes it.
      return changed;
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object resultObject) {
      Boolean result = (Boolean) resultObject;
      // After cancellation the list is never refreshed, and without a change the adapter is left
      // alone.
      if (!isCancelled() && result) {
         BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
         if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }
   }
}
