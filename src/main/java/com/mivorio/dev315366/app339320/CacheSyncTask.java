/*
 * Runs in the background to bring the AudioCacheService entries for each item in a Radio56909
 * playlist in line with what AudioService is doing, then refreshes the list on the UI thread if
 * anything changed. The radio field must be set before execute. doInBackground reads the playlist
 * and both services from it and returns a Boolean, which onPostExecute unboxes. Without an
 * AudioService only cache flags are cleared. With one, queued items may start downloading and
 * playback states are written.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
   /**
    * Must be set before execute; doInBackground dereferences it at once.
    */
   Radio56909 radio;

   // Brings the cache entries of the playlist in line with the player state;
   // returns whether any entry changed.
   @Override
   protected Object doInBackground(Object[] params) {
      boolean changed = false;
      if (radio.playlist != null && radio.audioCacheService != null) {
         // Read once per pass, so every item in one pass sees the same storage answers.
         boolean storageAvailable = CacheSettings.isExternalStorageAvailable();
         boolean storageMounted = CacheSettings.isExternalStorageMounted();
         if (radio.audioService != null) {
            // When the service plays some other playlist, currentPlaying is AudioItem.empty().
            // Every branch that uses currentSelected also requires playingPlaylist, so the match
            // against it never decides anything.
            boolean playingPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
            AudioItem currentPlaying = playingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int i = 0;
            int c = radio.playlist.size();
            // The cancel check comes before each item, so a cancel stops the pass between items; c
            // is read once.
            while (i < c && !isCancelled()) {
               AudioItem audioItem = radio.playlist.getItem(i);
               if (audioItem != null) {
                  String key = audioItem.getKey();
                  boolean currentSelected = audioItem.matches(currentPlaying);
                  if (radio.audioCacheService.contains(key)) {
                     CacheItem item = radio.audioCacheService.getItem(key);
                     if (item.isFlagged()) {
                        // A flag stays only if storage is available and radio.isCached(key) holds.
                        // Example: storage available but isCached false clears the flag and sets
                        // changed.
                        boolean allowForce = storageAvailable && radio.isCached(key);
                        if (!allowForce) {
                           radio.audioCacheService.setFlag(key, false);
                           changed = true;
                        }
                     }
                     CacheState state = item.getState();
                     // A QUEUED entry starts a download only if storage is mounted, the item is
                     // cacheable and its media is not yet cached.
                     if (storageMounted && state == CacheState.QUEUED) {
                        if (audioItem.isCacheable() && !audioItem.getMedia().isCached()) {
                           radio.audioCacheService.download(audioItem.getKey(), false, false);
                        }
                     } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        if (!playingPlaylist || !currentSelected) {
                           radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                           changed = true;
                        }
                     }
                  }
                  // Runs even when the cache has no entry for the key. The current item gets
                  // STREAMING, PLAYING or PAUSED; if the service is neither playing nor paused,
                  // its status is left as is.
                  if (playingPlaylist && currentSelected) {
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
               ++i;
            }
         } else {
            int i = 0;
            int c = radio.playlist.size();
            while (i < c && !isCancelled()) {
               AudioItem audioItem = radio.playlist.getItem(i);
               if (audioItem != null) {
                  String key = audioItem.getKey();
                  if (radio.audioCacheService.contains(key)) {
                     CacheItem item = radio.audioCacheService.getItem(key);
                     if (item.isFlagged()) {
                        boolean allowForce = storageAvailable && radio.isCached(key);
                        if (!allowForce) {
                           radio.audioCacheService.setFlag(key, false);
                           changed = true;
                        }
                     }
                  }
               }
               ++i;
            }
         }
      }
      // Tells onPostExecute whether the list needs redrawing.
      return new Boolean(changed);
   }

   @Override
   protected void onCancelled() {
   }

   @Override
   protected void onPostExecute(Object syncResult) {
      boolean changed = ((Boolean)syncResult).booleanValue();
      boolean wasCancelled = isCancelled();
      // Notifies the adapter only for an uncancelled run that changed something; a null adapter is
      // skipped.
      if (!wasCancelled && changed) {
         BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }
}
