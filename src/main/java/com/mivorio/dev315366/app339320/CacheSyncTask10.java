package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Background task that brings the cache state of the playlist's tracks up to date.
final class CacheSyncTask10 extends AsyncTask {
	/**
	 * Must be set before execute, since doInBackground reads it without a null check.
	 */
	Radio56937 radio;

	@Override
	protected final Object doInBackground(final Object... params) {
		boolean updated = false;
		if (radio.playlist != null && radio.cacheService != null) { // If we have a playlist, use it.
			// Note that mounted and writable are taken from differently named helpers.
			final boolean mounted = FileUtils.isExternalStorageAvailable();
			final boolean writable = FileUtils.isExternalStorageMounted();
			if (radio.audioService != null) { // If the player service is bound
				// When the service plays a different playlist, currentItem is the empty item, so
				// nothing is marked current.
				boolean samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist()); // And it's playing the same playlist on which we're syncing the cache
				final AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty(); // The track currently being played (if any).
				final int itemCount = radio.playlist.size();
				// Cancellation is checked once per item, so a cancel stops the loop at the next
				// track.
				for (int i = 0; i < itemCount && !this.isCancelled(); i++) {
					final AudioItem item = radio.playlist.get(i);
					if (item != null) {
						final String url = item.getUrl(); // Get the URL to check.
						final boolean isCurrent = item.isSameAs(currentItem);
						// If the cache already has a record of this item
						if (radio.cacheService.contains(url)) {
							final CacheItem cacheItem = radio.cacheService.getItem(url);
							// A cached mark is dropped when storage is missing or the file is
							// gone.
							if (cacheItem.isCached()) { // If it's marked as cached but the storage is unavailable or the file doesn't exist anymore
								if (!mounted || !radio.isCached(url)) {
									// No longer cached so remove the cache entry and update the UI.
									radio.cacheService.setCached(url, false);
									updated = true;
								}
							}
							final CacheState cacheState = cacheItem.getState();
							// A queued remote item whose source is unavailable is taken off the
							// queue, and only while storage is writable. This change does not set
							// updated, so it alone does not refresh the list.
							if (writable && cacheState == CacheState.QUEUED) {
								if (item.isRemote() && !item.getSource().isAvailable()) {
									radio.cacheService.setQueued(item.getUrl(), false, false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// Stale playing or streaming marks fall back to STOPPED.
								if (!samePlaylist || !isCurrent) { // It is no longer the track being played.
									radio.cacheService.setState(url, CacheState.STOPPED); // Return it to stopped.
									updated = true;
								}
							}
						}
						// Runs even without an existing cache record, so the current track always
						// gets a live state.
						if (samePlaylist && isCurrent) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.cacheService.setState(url, CacheState.STREAMING);
									updated = true;
								} else {
									radio.cacheService.setState(url, CacheState.PLAYING);
									updated = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.cacheService.setState(url, CacheState.PAUSED);
								updated = true;
							}
						}
					}
				}
			} else {
				// Without the player service there's no current track to match.
				final int itemCount = radio.playlist.size();
				for (int i = 0; i < itemCount && !this.isCancelled(); i++) {
					final AudioItem item = radio.playlist.get(i);
					if (item != null) {
						final String url = item.getUrl(); // Get the URL to check.
						// If the cache already has a record of this item
						if (radio.cacheService.contains(url)) {
							final CacheItem cacheItem = radio.cacheService.getItem(url);
							if (cacheItem.isCached()) { // If it's marked as cached but the storage is unavailable or the file doesn't exist anymore
								if (!mounted || !radio.isCached(url)) {
									// No longer cached so remove the cache entry and update the UI.
									radio.cacheService.setCached(url, false);
									updated = true;
								}
							}
						}
					}
				}
			}
		}
		// True only when some change should refresh the list adapter.
		return new Boolean(updated);
	}

	@Override
	protected final void onCancelled() {}

	@Override
	protected final void onPostExecute(final Object result) {
		// A cancelled task never touches the UI.
		if (!this.isCancelled()) {
			// Update the UI thread with the new cache state
			final Boolean updated = (Boolean)result;
			if (updated) {
				final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
};
