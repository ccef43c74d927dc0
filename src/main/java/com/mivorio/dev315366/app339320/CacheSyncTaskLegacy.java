/*
 * Runs on a background thread to bring the cache service's per-URL state in line with Radio56930's
 * playlist and, when bound, the playback service, then notifies the list adapter if any entry
 * changed. Each non-null playlist item whose URL is in the cache is checked for three things: a
 * stale cached flag, a queued download to resume, and a play state that no longer matches the
 * service's current item. The loop checks isCancelled on each pass, and onPostExecute refreshes
 * only when the task was not cancelled.
 */
package com.mivorio.dev315366.app339320;

final class CacheSyncTaskLegacy extends android.os.AsyncTask {
	/**
	 * Assigned by the caller before execute, and nothing here checks it for null.
	 */
	Radio56930 radio;

	@Override
	protected final void onCancelled() {
		// No cleanup needed
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean needsUiUpdate = false;

		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean externalAvailable = FileUtils.isExternalStorageAvailable();
			boolean externalEnabled = FileUtils.isExternalStorageMounted();

			if (radio.audioService != null) {
				Playlist updatedPlaylist = radio.audioService.getPlaylist();
				// True when the activity's playlist isSameAs the service's. If not, currentTrack
				// is AudioItem.empty() and the play-state block below is skipped for every item.
				boolean playlistChanged = radio.playlist.isSameAs(updatedPlaylist);
				com.mivorio.dev315366.app339320.AudioItem currentTrack = playlistChanged ? radio.audioService.getCurrentItem() : com.mivorio.dev315366.app339320.AudioItem.empty();
				int playlistCount = radio.playlist.size();

				for (int i = 0; i < playlistCount && !isCancelled(); i++) {
					com.mivorio.dev315366.app339320.AudioItem playlistItem = radio.playlist.get(i);
					if (playlistItem != null) {
						String url = playlistItem.getUrl();
						boolean isCurrentTrack = playlistItem.isSameAs(currentTrack);
						if (radio.audioCacheService.contains(url)) {
							com.mivorio.dev315366.app339320.CacheItem cacheRef = radio.audioCacheService.get(url);
							if (cacheRef.isCached() && (!externalAvailable || !radio.isCached(url))) {
								radio.audioCacheService.setCached(url, false);
								needsUiUpdate = true;
							}

							com.mivorio.dev315366.app339320.CacheState cacheState = cacheRef.getState();
							if (externalEnabled && cacheState == com.mivorio.dev315366.app339320.CacheState.QUEUED) {
								if (playlistItem.isCacheable() && !playlistItem.getCacheInfo().isComplete()) {
									radio.audioCacheService.enqueue(playlistItem.getUrl(), false, false);
								}
							} else if (cacheState == com.mivorio.dev315366.app339320.CacheState.PLAYING || cacheState == com.mivorio.dev315366.app339320.CacheState.STREAMING) {
								// Stops a PLAYING or STREAMING entry unless it is the current item
								// on a matching playlist. For example, when the playlists differ,
								// every PLAYING or STREAMING entry becomes STOPPED.
								if (!playlistChanged || !isCurrentTrack) {
									radio.audioCacheService.setState(url, com.mivorio.dev315366.app339320.CacheState.STOPPED);
									needsUiUpdate = true;
								}
							}
						}

						if (playlistChanged && isCurrentTrack) {
							// A playing item is marked STREAMING if the service is streaming and
							// PLAYING otherwise, while a paused service gives PAUSED.
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setState(url, com.mivorio.dev315366.app339320.CacheState.STREAMING);
								} else {
									radio.audioCacheService.setState(url, com.mivorio.dev315366.app339320.CacheState.PLAYING);
								}
								needsUiUpdate = true;
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setState(url, com.mivorio.dev315366.app339320.CacheState.PAUSED);
								needsUiUpdate = true;
							}
						}
					}
				}
			} else {
				int playlistCount = radio.playlist.size();
				for (int i = 0; i < playlistCount && !isCancelled(); i++) {
					com.mivorio.dev315366.app339320.AudioItem playlistItem = radio.playlist.get(i);
					if (playlistItem != null) {
						String url = playlistItem.getUrl();
						if (radio.audioCacheService.contains(url)) {
							com.mivorio.dev315366.app339320.CacheItem cacheRef = radio.audioCacheService.get(url);
							if (cacheRef.isCached() && (!externalAvailable || !radio.isCached(url))) {
								radio.audioCacheService.setCached(url, false);
								needsUiUpdate = true;
							}
						}
					}
				}
			}
		}

		return Boolean.valueOf(needsUiUpdate);
	}

	@Override
	protected final void onPostExecute(Object result) {
		boolean needsUiUpdate = ((Boolean) result).booleanValue();
		if (!isCancelled() && needsUiUpdate) {
			android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
