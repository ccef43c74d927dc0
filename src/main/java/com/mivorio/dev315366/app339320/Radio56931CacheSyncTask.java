/*
 * Brings the cache service's entries for the radio's playlist up to date on a background thread.
 * Entries flagged as cached lose that flag when storage is missing or the radio no longer finds
 * the file. When the audio service is also bound, queued downloads are requeued and play states
 * are matched to what the service is doing. The Boolean result tells onPostExecute whether to
 * redraw the list.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio56931CacheSyncTask extends AsyncTask {
	/**
	 * Never set in a constructor, so callers must assign it before execute(), because
	 * doInBackground reads it at once.
	 */
	Radio56931 radio;

	@Override
    protected final void onCancelled() { }

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;

		// Needs both a playlist and the cache service
		if (this.radio.playlist == null || this.radio.audioCacheService == null)
			return Boolean.valueOf(changed);

		final boolean external = FileUtils.isExternalStorageAvailable();
		final boolean mounted = FileUtils.isExternalStorageMounted();

		// Audio service bound: also sync the play states
		if (this.radio.audioService != null) {
			final boolean active = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
			// When the service plays another playlist, comparing against the empty item makes
			// sameItem false for every row, so no row is treated as current.
			final AudioItem item = active ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
			final int count = this.radio.playlist.size();
			for (int i = 0; i < count && !isCancelled(); i++) {
				final AudioItem audioItem = this.radio.playlist.getItem(i);
				if (audioItem == null)
					continue;

				final String itemId = audioItem.getId();
				final boolean sameItem = audioItem.isSameItem(item);
				final boolean exists = this.radio.audioCacheService.contains(itemId);
				if (exists) {
					final CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);
					// A cached entry is cleared if external storage is unavailable or
					// radio.isCached no longer confirms the file, and changed is set to true.
					if (cacheItem.isCached() && (!external || !this.radio.isCached(itemId))) {
						this.radio.audioCacheService.setCached(itemId, false);
						changed = true;
					}

					final CacheState cacheState = cacheItem.getState(); 
					if (mounted && cacheState == CacheState.QUEUED) {
						if (audioItem.isCacheable() && !audioItem.getSource().isLocal()) {
							this.radio.audioCacheService.queueDownload(audioItem.getId(), false, false);
						}
					} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
						// A row left PLAYING or STREAMING is reset to STOPPED unless it is the
						// service's current item. For example, if B was playing and the service
						// moved to A, B becomes STOPPED.
						if (!(active && sameItem)) {
							this.radio.audioCacheService.setState(itemId, CacheState.STOPPED);
							changed = true;
						}
					}
				}

				// This runs whether or not the cache already holds the id. The current item gets
				// STREAMING, PLAYING or PAUSED from the service, and a stopped service leaves it
				// untouched.
				if (active && sameItem) {
					if (this.radio.audioService.isPlaying()) {
						if (this.radio.audioService.isStreaming()) {
							this.radio.audioCacheService.setState(itemId, CacheState.STREAMING);
							changed = true;
						} else {
							this.radio.audioCacheService.setState(itemId, CacheState.PLAYING);
							changed = true;
						}
					} else if (this.radio.audioService.isPaused()) {
						this.radio.audioCacheService.setState(itemId, CacheState.PAUSED);
						changed = true;
					}
				}
			}
		} else {
			// No audio service bound
			final int count = this.radio.playlist.size();
			for (int i = 0; i < count && !isCancelled(); i++) {
				final AudioItem audioItem = this.radio.playlist.getItem(i);
				if (audioItem == null)
					continue;

				final String itemId = audioItem.getId();
				final boolean exists = this.radio.audioCacheService.contains(itemId);
				if (exists) {
					final CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);
					if (cacheItem.isCached() && (!external || !this.radio.isCached(itemId))) {
						this.radio.audioCacheService.setCached(itemId, false);
						changed = true;
					}
				}
			}
		}

		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onPostExecute(Object result) {
		final Boolean changed = (Boolean) result;
		// A cancelled task never redraws, even if some entries were already changed before the
		// loop stopped.
		if (!isCancelled() && changed) {
			final BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	}
}
