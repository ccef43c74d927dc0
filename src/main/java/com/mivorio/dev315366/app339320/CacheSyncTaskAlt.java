package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same reconciliation pass as the other cache sync task; returns Boolean true when any entry
 * changed.
 */
final class CacheSyncTaskAlt extends AsyncTask {
	Radio56939 owner;

	@Override
	protected final void onCancelled() {
		// Nothing to do here.
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean hasChanged = false;

		// Without both a playlist and a cache service the task returns false.
		if ((owner.playlist != null) && (owner.audioCacheService != null)) {
			// Get disk state.
			boolean extStorageAvailable = FileUtils.isExternalStorageAvailable();
			boolean extStorageMounted = FileUtils.isExternalStorageMounted();

			if (owner.audioService != null) {
				// If there is a playback service, then synchronize playlist state with its state.
				Playlist p = owner.audioService.getPlaylist();
				// A different service playlist yields the empty item, so no entry here counts as
				// current.
				boolean playbackListMatches = owner.playlist.isSameAs(p);
				AudioItem currentItem;
				if (playbackListMatches)
					currentItem = owner.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();

				int playlistCount = owner.playlist.size();
				for (int i = 0; i < playlistCount; i++) {
					// Cancellation is checked per item; entries already updated stay changed.
					if (isCancelled())
						break;

					AudioItem item = owner.playlist.get(i);
					if (item == null)
						continue;

					String id = item.getId();
					boolean itemMatches = item.matches(currentItem);

					if (owner.audioCacheService.hasItem(id)) {
						CacheItem ci = owner.audioCacheService.getItem(id);

						// Now synchronize item state with disk and service states.
						if ((ci.isCached()) && ((!extStorageAvailable) || (!owner.isCached(id)))) {
							owner.audioCacheService.setFlag(id, false);
							hasChanged = true;
						}
						CacheState s = ci.getState();

						// If the item is queued and external storage is mounted, then it may need to be downloaded.
						if ((extStorageMounted) && (s == CacheState.QUEUED)) {
							// Only remote, cacheable items are downloaded.
							if (item.isCacheable() && (!item.isLocal()))
								owner.audioCacheService.download(item.getId(), false, false);
						} else {
							// If the state is streaming or playing, but its not both the playlist in the playback service
							// and the current item in that service, then it is stopped. Reset it.
							if (((s == CacheState.PLAYING) || (s == CacheState.STREAMING)) &&
									((!playbackListMatches) || (!itemMatches))) {
								owner.audioCacheService.setStatus(id, CacheState.STOPPED);
								hasChanged = true;
							}
						}
					}

					// If the playback service playlist and the service current item match, then look to the
					// service as the authority on whether or not the item is playing.
					if (playbackListMatches && itemMatches) {
						if (owner.audioService.isPlaying()) {
							if (owner.audioService.isStreaming()) {
								owner.audioCacheService.setStatus(id, CacheState.STREAMING);
								hasChanged = true;
							} else {
								owner.audioCacheService.setStatus(id, CacheState.PLAYING);
								hasChanged = true;
							}
						} else {
							if (owner.audioService.isPaused()) {
								owner.audioCacheService.setStatus(id, CacheState.PAUSED);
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
					if (owner.audioCacheService.hasItem(id)) {
						CacheItem ci = owner.audioCacheService.getItem(id);
						if ((ci.isCached()) && ((!extStorageAvailable) || (!owner.isCached(id)))) {
							owner.audioCacheService.setFlag(id, false);
							hasChanged = true;
						}
					}
				}
			}
		} else {
			if (owner.playlist != null) {
				AudioCacheService cs = owner.audioCacheService;
			}
		}
		Boolean b = new Boolean(hasChanged);
		return b;
	}

	@Override
	protected final void onPostExecute(Object param) {
		boolean result = ((Boolean) param).booleanValue();
		// A cancelled task never refreshes the list.
		if ((!isCancelled()) && (result)) {
			BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
