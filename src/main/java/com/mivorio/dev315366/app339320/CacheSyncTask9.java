/*
 * Runs off the UI thread to bring audio cache entries in line with the playlist and the player,
 * then refreshes the list adapter on the UI thread if anything changed. For each playlist item
 * that has a cache entry, doInBackground clears the cached flag when external storage is
 * unavailable or the radio reports the track as not cached. With an audio service it also starts
 * queued downloads and stops stale PLAYING or STREAMING entries. It then marks the service's
 * current item as STREAMING, PLAYING or PAUSED. The Boolean result tells onPostExecute whether to
 * notify the adapter.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask9 extends AsyncTask {
   /**
    * This class never sets the field, so it must be assigned before execute; doInBackground reads
    * it first thing.
    */
   Radio56936 radio;

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean needsUiUpdate = false;
      if(this.radio.playlist != null && this.radio.audioCacheService != null) {
         boolean externalStorageAvailable = FileUtils.isExternalStorageAvailable();
         boolean externalStorageMounted = FileUtils.isExternalStorageMounted();
         AudioItem currentItem;
         int itemCount;
         int i;
         String playlistItemKey;
         CacheItem cacheItem;
         CacheState cacheState;
         if(this.radio.audioService != null) {
            // When the service plays a different playlist, currentItem becomes AudioItem.empty()
            // and the status marking for the current item below is skipped.
            boolean currentItemInPlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
            currentItem = currentItemInPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();

            itemCount = this.radio.playlist.size();

            // isCancelled is checked before each item, so a cancel stops the scan between items.
            for(i = 0; i < itemCount && !this.isCancelled(); ++i) {
               AudioItem playListItem = this.radio.playlist.getItem(i);
               if(playListItem != null) {
                  playlistItemKey = playListItem.getUrl();
                  boolean isNotCurrentItem = !playListItem.isSameAs(currentItem);
                  if(this.radio.audioCacheService.contains(playlistItemKey)) {
                     cacheItem = this.radio.audioCacheService.getItem(playlistItemKey);
                     if(cacheItem.isCached() && (!externalStorageAvailable || !this.radio.isTrackCached(playlistItemKey))) {
                        needsUiUpdate = true;
                        this.radio.audioCacheService.setFlag(playlistItemKey, false);
                     }

                     cacheState = cacheItem.getStatus();
                     // A download starts only for an entry that is queued, on mounted storage,
                     // downloadable and not a stream. A queued entry on unmounted storage falls to
                     // the else-if, which does not match QUEUED, so it stays queued.
                     if(externalStorageMounted && cacheState == CacheState.QUEUED) {
                        if(playListItem.isDownloadable() && !playListItem.getType().isStream()) {
                           this.radio.audioCacheService.download(playListItem.getUrl(), false, false);
                        }
                     } else if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                        // An entry still marked playing or streaming is set to STOPPED unless it
                        // is the service's current item within this same playlist.
                        if(!currentItemInPlaylist || isNotCurrentItem) {
                           needsUiUpdate = true;
                           this.radio.audioCacheService.setStatus(playlistItemKey, CacheState.STOPPED);
                        }
                     }
                  }

                  // While the current item plays or is paused, needsUiUpdate is set on every run
                  // even if its status is unchanged. A stopped current item keeps whatever status
                  // it had.
                  if(currentItemInPlaylist && !isNotCurrentItem) {
                     if(this.radio.audioService.isPlaying()) {
                        if(this.radio.audioService.isStreaming()) {
                           needsUiUpdate = true;
                           this.radio.audioCacheService.setStatus(playlistItemKey, CacheState.STREAMING);
                        } else {
                           needsUiUpdate = true;
                           this.radio.audioCacheService.setStatus(playlistItemKey, CacheState.PLAYING);
                        }
                     } else if(this.radio.audioService.isPaused()) {
                        needsUiUpdate = true;
                        this.radio.audioCacheService.setStatus(playlistItemKey, CacheState.PAUSED);
                     }
                  }
               }
            }
         } else {
            itemCount = this.radio.playlist.size();

            // Without an audio service no status changes; only stale cached flags are cleared.
            for(i = 0; i < itemCount && !this.isCancelled(); ++i) {
               currentItem = this.radio.playlist.getItem(i);
               if(currentItem != null) {
                  playlistItemKey = currentItem.getUrl();
                  if(this.radio.audioCacheService.contains(playlistItemKey)) {
                     cacheItem = this.radio.audioCacheService.getItem(playlistItemKey);
                     if(cacheItem.isCached() && (!externalStorageAvailable || !this.radio.isTrackCached(playlistItemKey))) {
                        needsUiUpdate = true;
                        this.radio.audioCacheService.setFlag(playlistItemKey, false);
                     }
                  }
               }
            }
         }
      } else if(this.radio.playlist != null) {
         AudioCacheService cacheService = this.radio.audioCacheService;
      }

      return new Boolean(needsUiUpdate);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean bool = (Boolean)result;
      // Skips the refresh if the task was cancelled after the background work ended, and also when
      // the adapter is null.
      if(!this.isCancelled() && bool) {
         BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
