package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles each playlist item's cache entry with disk and playback-service
 * state; returns Boolean true when any entry changed.
 */
final class CacheSyncTask11 extends AsyncTask {
	Radio56938 owner;

	@Override
	protected final void onCancelled() {
		// Nothing to do here.
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean hasChanged = false;

		// Without both a playlist and a cache service there is nothing to reconcile, so the task
		// returns false.
		if ((owner.playlist != null) && (owner.cacheService != null)) {
			// Get disk state.
			boolean extStorageAvailable = FileUtils.isExternalStorageAvailable();
			boolean extStorageMounted = FileUtils.isExternalStorageMounted();

			if (owner.audioService != null) {
				// If there is a playback service, then synchronize playlist state with its state.
				Playlist p = owner.audioService.getPlaylist();
				// When the service holds a different playlist, the empty item is used so no entry
				// here can count as current.
				boolean playbackListMatches = owner.playlist.isSameAs(p);
				AudioItem currentItem;
				if (playbackListMatches)
					currentItem = owner.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();

				int playlistCount = owner.playlist.size();
				for (int i = 0; i < playlistCount; i++) {
					// Cancellation is checked per item so a long playlist stops promptly; entries
					// already updated stay changed.
					if (isCancelled())
						break;

					AudioItem item = owner.playlist.get(i);
					if (item == null)
						continue;

					String id = item.getId();
					boolean itemMatches = item.matches(currentItem);

					if (owner.cacheService.hasItem(id)) {
						CacheItem ci = owner.cacheService.getItem(id);

						// Now synchronize item state with disk and service states.
						if ((ci.isCached()) && ((!extStorageAvailable) || (!owner.isCached(id)))) {
							owner.cacheService.setFlag(id, false);
							hasChanged = true;
						}
						// The state is read from the same CacheItem after setFlag, so it reflects
						// whatever that object holds at this point.
						CacheState s = ci.getState();

						// If the item is queued and external storage is mounted, then it may need to be downloaded.
						if ((extStorageMounted) && (s == CacheState.QUEUED)) {
							// Only remote, cacheable items are downloaded; local files already sit
							// on the device.
							if (item.isCacheable() && (!item.isLocal()))
								owner.cacheService.download(item.getId(), false, false);
						} else {
							// If the state is streaming or playing, but its not both the playlist in the playback service
							// and the current item in that service, then it is stopped. Reset it.
							if (((s == CacheState.PLAYING) || (s == CacheState.STREAMING)) &&
									((!playbackListMatches) || (!itemMatches))) {
								owner.cacheService.setStatus(id, CacheState.STOPPED);
								hasChanged = true;
							}
						}
					}

					// If the playback service playlist and the service current item match, then look to the
					// service as the authority on whether or not the item is playing.
					if (playbackListMatches && itemMatches) {
						if (owner.audioService.isPlaying()) {
							if (owner.audioService.isStreaming()) {
								owner.cacheService.setStatus(id, CacheState.STREAMING);
								hasChanged = true;
							} else {
								owner.cacheService.setStatus(id, CacheState.PLAYING);
								hasChanged = true;
							}
						} else {
							// A stopped service leaves the status untouched here; the reset above
							// handles non-matching items only.
							if (owner.audioService.isPaused()) {
								owner.cacheService.setStatus(id, CacheState.PAUSED);
								hasChanged = true;
							}
						}
					}
				}
			} else {
				// If there is no playback service, then synchronize playlist items with their cache entries.
				int playlistCount = owner.playlist.size();
				for (int i = 0; i < playlistCount; i++) {
					if (isCancelled())
						break;
					AudioItem item = owner.playlist.get(i);
					if (item == null)
						continue;
					String id = item.getId();
					if (owner.cacheService.hasItem(id)) {
						CacheItem ci = owner.cacheService.getItem(id);
						if ((ci.isCached()) && ((!extStorageAvailable) || (!owner.isCached(id)))) {
							owner.cacheService.setFlag(id, false);
							hasChanged = true;
						}
					}
				}
			}
		} else {
			if (owner.playlist != null) {
				AudioCacheService cs = owner.cacheService;
			}
		}
		Boolean b = new Boolean(hasChanged);
		return b;
	}

	@Override
	protected final void onPostExecute(Object param) {
		boolean result = ((Boolean) param).booleanValue();
		// A cancelled task never refreshes the list, even when entries changed before
		// cancellation.
		if ((!isCancelled()) && (result)) {
			BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
