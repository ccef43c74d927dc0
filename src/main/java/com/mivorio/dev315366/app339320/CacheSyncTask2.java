/*
 * Runs in the background to bring each playlist item's cache entry in line with the player and
 * storage state, then refreshes the list adapter on the UI thread if anything changed. It reads
 * the playlist, audioCacheService and audioService fields of the Radio56911 it holds, so radio
 * must be assigned before execute. With a player bound, it stops stale playing entries and marks
 * the current track as streaming, playing or paused. Without one, it only clears cached flags.
 * Cancellation ends the loop early and skips the refresh.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
	Radio56911 radio;
	// Brings the cache states of the playlist items in line with the player; returns whether any changed
	protected Object doInBackground(Object[] params) {
		boolean changed = false;

		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean externalStorageAvailable = FileUtils.isExternalStorageAvailable();
			boolean externalStorageMounted =  FileUtils.isExternalStorageMounted();

			if (radio.audioService != null) {
				boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// If the service is playing a different playlist, AudioItem.none() is used so that
				// no item here counts as current.
				AudioItem currentTrack = samePlaylist? radio.audioService.getCurrentItem() : AudioItem.none();

				int itemCount = radio.playlist.getCount();
				for (int i = 0; i < itemCount; i++) {
					if (isCancelled()) break;

					AudioItem item = radio.playlist.getItem(i);
					if (item == null) continue;

					String key = item.getKey();
					boolean currentItem = item.isSameTrack(currentTrack);

					if (radio.audioCacheService.contains(key)) {
						CacheItem cacheItem = radio.audioCacheService.getCacheItem(key);

						if (cacheItem.isCached()) {
							// A cached entry keeps its flag only when external storage is
							// available and the radio reports the key as protected; otherwise the
							// flag is cleared and a change is recorded.
							boolean protectedTrack = externalStorageAvailable && radio.isTrackProtected(key);
							if (!protectedTrack) {
								radio.audioCacheService.setCached(key, false);
								changed = true;
							}
						}

						CacheState cacheState = cacheItem.getState();

						// A queued entry starts caching only when storage is mounted, the item is
						// cacheable and its source is not local.
						if (externalStorageMounted && cacheState == CacheState.QUEUED) {
							if (item.isCacheable() && !item.getSource().isLocal()) {
								radio.audioCacheService.startCaching(item.getKey(), false, false);
							}
						} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
							// A PLAYING or STREAMING entry that is not the service's current track
							// on this playlist is reset to STOPPED.
							if (!(samePlaylist && currentItem)) {
								radio.audioCacheService.setCacheState(key, CacheState.STOPPED);
								changed = true;
							}
						}
					}

					// This runs even when the key has no cache entry. Streaming takes priority
					// over playing, and a current track that is neither playing nor paused keeps
					// its state.
					if (samePlaylist && currentItem) {
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setCacheState(key, CacheState.STREAMING);
								changed = true;
							} else {
								radio.audioCacheService.setCacheState(key, CacheState.PLAYING);
								changed = true;
							}
						} else if (radio.audioService.isPaused()) {
							radio.audioCacheService.setCacheState(key, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			} else {
				// With no player, no item is current, so only the cached-flag cleanup runs.
				int itemCount = radio.playlist.getCount();
				for (int i = 0; i < itemCount; i++) {
					if (isCancelled()) break;

					AudioItem item = radio.playlist.getItem(i);
					if (item == null) continue;

					String key = item.getKey();
					if (radio.audioCacheService.contains(key)) {
						CacheItem cacheItem = radio.audioCacheService.getCacheItem(key);

						if (cacheItem.isCached()) {
							boolean protectedTrack = externalStorageAvailable && radio.isTrackProtected(key);
							if (!protectedTrack) {
								radio.audioCacheService.setCached(key, false);
								changed = true;
							}
						}
					}
				}
			}
		}

		return changed;
	}

	protected void onPostExecute(Object result) {
		boolean changed = (Boolean)result;
		// notifyDataSetChanged makes the list redraw with the updated cache states.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}

	protected void onCancelled() {}
}
