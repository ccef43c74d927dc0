/*
 * Runs as a background pass for Radio56914 that matches each playlist item's entry in
 * radio.audioCacheService to storage and playback state, and returns whether any entry changed.
 * Flags not backed by available storage are cleared for every item. With an audio service present,
 * queued non-stream items are sent to download, and PLAYING, STREAMING, PAUSED or STOPPED status
 * is rewritten from the service's current item. onPostExecute asks the list adapter to redraw only
 * for a true, uncancelled result. Because isCancelled is checked before each item, cancelling
 * stops the pass between items.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask extends AsyncTask<Object, Object, Object> {
	Radio56914 radio;

	protected final Object doInBackground(Object[] params) {
		boolean contentChanged = false;

		if ((radio.playlist != null) && (radio.audioCacheService != null)) {
			boolean externalStorageAvailable = FileUtils.isExternalStorageAvailable();
			boolean externalStorageMounted = FileUtils.isExternalStorageMounted();

			if (radio.audioService != null) {
				boolean playlistMatches = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// If the service's playlist is not the same one, currentItem becomes
				// AudioItem.empty() and playlistMatches is false, which rules out the live-status
				// branch further down.
				AudioItem currentItem = (playlistMatches ? radio.audioService.getCurrentItem() : AudioItem.empty());

				int count = radio.playlist.size();
				int i = 0;
				while ((i < count) && !isCancelled()) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String itemKey = item.getKey();
						boolean currentItemMatches = item.matches(currentItem);

						if (radio.audioCacheService.hasItem(itemKey)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(itemKey);

							if (cacheItem.isFlagged()) {
								// The flag is kept only when external storage is available and
								// radio.isCached finds the key; otherwise it is cleared and the
								// change is recorded.
								boolean protectedItem = (externalStorageAvailable && radio.isCached(itemKey));
								if (!protectedItem) {
									radio.audioCacheService.setFlag(itemKey, false);
									contentChanged = true;
								}
							}

							CacheState state = cacheItem.getStatus();
							// A QUEUED entry is downloaded only if storage is mounted and the item
							// is downloadable and not streamed.
							if (externalStorageMounted && state == CacheState.QUEUED) {
								if (item.isDownloadable()) {
									if (!item.getSource().isStream()) {
										radio.audioCacheService.download(item.getKey(), false, false);
									}
								}
							} else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
								// An entry left marked PLAYING or STREAMING becomes STOPPED unless
								// it is the service's current item in the same playlist.
								if (!playlistMatches || !currentItemMatches) {
									radio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
									contentChanged = true;
								}
							}
						}

						// The service's current item gets its status rewritten on every run, so
						// the result is true whenever the service is playing or paused on this
						// playlist, whether or not the value differed.
						if (playlistMatches && currentItemMatches) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
									contentChanged = true;
								} else {
									radio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
									contentChanged = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
								contentChanged = true;
							}
						}
					}

					i++;
				}
			} else {
				// Without an audio service, only the flags are checked and no status is touched.
				int count = radio.playlist.size();
				int i = 0;
				while ((i < count) && !isCancelled()) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String key = item.getKey();
						if (radio.audioCacheService.hasItem(key)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(key);
							if (cacheItem.isFlagged()) {
								boolean protectedItem = (externalStorageAvailable && radio.isCached(key));
								if (!protectedItem) {
									radio.audioCacheService.setFlag(key, false);
									contentChanged = true;
								}
							}
						}
					}

					i++;
				}
			}
		}

		return Boolean.valueOf(contentChanged);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean value = ((Boolean) result);

		// Redraw only for a completed run that changed something.
		if (!isCancelled() && value.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
