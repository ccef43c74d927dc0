/*
 * Runs in the background to bring each playlist item's cache record in line with storage and with
 * the audio service. On the UI thread it then refreshes the list adapter if any record changed.
 * doInBackground returns true as soon as any setCached or setState call is made; enqueue alone
 * does not set it. With an audio service, playback states are corrected as well; without one, only
 * the cached flags are checked. doInBackground reads radio, so that field must be assigned before
 * the task executes.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player and
// refreshes the list when anything changed
final class CacheRefreshTask8 extends AsyncTask {
  Radio56897 radio;

  protected final Object doInBackground(Object[] paramArrayOfObject) {
    boolean bool1 = false;
    // Without a playlist or a cache service there is nothing to compare, so the result is false
    // and the adapter is left alone.
    if ((this.radio.playlist == null) || (this.radio.audioCacheService == null)) {
      if ((this.radio.playlist != null) && (this.radio.audioCacheService == null));
      return new Boolean(bool1);
    }
    // Both storage checks are read once per run. bool2 decides whether a cached flag may stay
    // true, and bool3 decides whether queued items are re-enqueued.
    boolean bool2 = CacheSettings.isExternalStorageAvailable();
    boolean bool3 = CacheSettings.isExternalStorageMounted();
    if (this.radio.audioService != null) {
      // bool4 is true only when the service holds this same playlist. Otherwise AudioItem.empty()
      // is what every item is compared with.
      boolean bool4 = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
      AudioItem localAudioItem1 = bool4 ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
      int i = this.radio.playlist.getCount();
      for (int j = 0; (j < i) && (!isCancelled()); j++) {
        AudioItem localAudioItem2 = this.radio.playlist.getItem(j);
        if (localAudioItem2 == null)
          continue;
        String str1 = localAudioItem2.getId();
        boolean bool5 = localAudioItem2.isSameAs(localAudioItem1);
        if (this.radio.audioCacheService.contains(str1)) {
          CacheItem localCacheItem2 = this.radio.audioCacheService.getItem(str1);
          // A cached record stays cached only if storage is available and radio.isCached confirms
          // the id. For example, with storage unavailable every cached record is set to not
          // cached.
          if (localCacheItem2.isCached()) {
            boolean bool7 = bool2 && this.radio.isCached(str1);
            if (bool7 == false) {
              this.radio.audioCacheService.setCached(str1, false);
              bool1 = true;
            }
          }
          CacheState localCacheState2 = localCacheItem2.getState();
          // Queued records are re-enqueued only when storage is mounted and the item is
          // downloadable from a non-local source. The record itself is unchanged, so bool1 is not
          // set.
          if ((bool3) && (localCacheState2 == CacheState.QUEUED)) {
            if ((localAudioItem2.isDownloadable()) && (!localAudioItem2.getSource().isLocal())) {
              this.radio.audioCacheService.enqueue(
                  localAudioItem2.getId(), false, false);
            }
          } else if (((localCacheState2 == CacheState.PLAYING) || (localCacheState2 == CacheState.STREAMING))
              && ((!bool4) || (!bool5))) {
            this.radio.audioCacheService.setState(str1, CacheState.STOPPED);
            bool1 = true;
          }
        }
        // This runs even for ids the cache service does not contain. The current item gets
        // STREAMING, PLAYING or PAUSED from the live service; in any other player state its record
        // is left unchanged.
        if ((bool4) && (bool5))
          if (this.radio.audioService.isPlaying()) {
            if (this.radio.audioService.isStreaming()) {
              this.radio.audioCacheService.setState(str1, CacheState.STREAMING);
              bool1 = true;
            } else {
              this.radio.audioCacheService.setState(str1, CacheState.PLAYING);
              bool1 = true;
            }
          } else if (this.radio.audioService
              .isPaused()) {
            this.radio.audioCacheService.setState(str1, CacheState.PAUSED);
            bool1 = true;
          }
      }
    } else {
      // No audio service: only the cached-flag rule above is applied, and playback states are not
      // touched.
      int localPlaylistMode1 = this.radio.playlist.getCount();
      for (int localPlaylistMode2 = 0;
          (localPlaylistMode2 < localPlaylistMode1)
              && (!isCancelled()); localPlaylistMode2++) {
        AudioItem itemAlt = this.radio.playlist.getItem(localPlaylistMode2);
        if (itemAlt == null)
          continue;
        String str2 = itemAlt.getId();
        if (this.radio.audioCacheService.contains(str2)) {
          CacheItem itemCache = this.radio.audioCacheService.getItem(str2);
          if (itemCache.isCached()) {
            boolean bool6 = bool2 && this.radio.isCached(str2);
            if (!bool6) {
              this.radio.audioCacheService.setCached(str2, false);
              bool1 = true;
            }
          }
        }
      }
    }
    return new Boolean(bool1);
  }

  protected final void onCancelled() {
  }

  protected final void onPostExecute(Object paramObject) {
    Boolean localBoolean = (Boolean) paramObject;
    // A cancelled task or an unchanged playlist skips the refresh. The adapter may still be null
    // if the list has not been set up.
    if ((!isCancelled())
        && (localBoolean.booleanValue())) {
      BaseAdapter adapter = (BaseAdapter) this.radio
          .getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
