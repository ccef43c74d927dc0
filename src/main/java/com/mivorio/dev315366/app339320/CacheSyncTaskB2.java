package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache flags and cache states with the current playlist and
 * playback; it returns a Boolean telling the UI thread whether the list needs redrawing.
 */
final class CacheSyncTaskB2 extends AsyncTask {

	Radio56925 radio;

		protected final void onPostExecute(Object obj) {
			Boolean refresh = (Boolean) obj;
			if (!isCancelled() && refresh.booleanValue()) {
				// The cast assumes the list adapter is a BaseAdapter; any other adapter type
				// throws ClassCastException.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

		protected final void onCancelled() {
		}

		protected final Object doInBackground(Object aobj[]) {
			boolean refreshList = false;
			// Without a playlist or a bound cache service there is nothing to reconcile, so the
			// task returns false.
			if (radio.playlist != null && radio.audioCacheService != null) {
				final boolean storageAvailable = FileUtils.isExternalStorageAvailable();
				final boolean storageMounted = FileUtils.isExternalStorageMounted();

				if (radio.audioService != null) {
					final boolean playingThisList = radio.playlist.matches(radio.audioService.getPlaylist());
					// When another playlist is playing, the empty item stands in so no item here
					// counts as current.
					final AudioItem currentItem = playingThisList ? radio.audioService.getCurrentItem() : AudioItem.empty();

					// Apply our concept of state to the items we've cached
					for (int i = 0, max = radio.playlist.size(); i < max && !isCancelled(); ++i) {
						final AudioItem item = radio.playlist.getItem(i);
						if (item == null)
							continue;

						final String key = item.getKey();
						final boolean isCurrentItem = item.isSameAs(currentItem);

						// Maintenance
						if (radio.audioCacheService.hasItem(key)) {
							CacheItem cache = radio.audioCacheService.getItem(key);
							if (cache.isCached()) {
								// Clear the cached flag unless storage is available and the item is to be kept
								if (!storageAvailable || !radio.isCached(key)) {
									radio.audioCacheService.setFlag(key, false);
									refreshList = true;
								}
							}
							final CacheState state = cache.getState();

							// Apply state downgrade
							if (storageMounted && state == CacheState.QUEUED) {
								// Restart queued downloads of items that are not local
								if (item.isDownloadable() && !item.getSource().isLocal()) {
									radio.audioCacheService.download(item.getKey(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// All caches in active state but whose audio item is not currently playing should be changed to not active
								if (!playingThisList || !isCurrentItem) {
									radio.audioCacheService.setStatus(key, CacheState.STOPPED);
									refreshList = true;
								}
							}
						}

						// Apply state upgrade
						if (!playingThisList || !isCurrentItem)
							continue;

						// Tag the played item
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setStatus(key, CacheState.STREAMING);
								refreshList = true;
							} else {
								radio.audioCacheService.setStatus(key, CacheState.PLAYING);
								refreshList = true;
							}
						} else if (radio.audioService.isPaused()) {
							radio.audioCacheService.setStatus(key, CacheState.PAUSED);
							refreshList = true;
						}
					}
				}

				// If AudioService is not bound
				else {
					// Cleanup
					for (int i = 0, max = radio.playlist.size(); i < max && !isCancelled(); ++i) {
						AudioItem mp = radio.playlist.getItem(i);
						if (mp == null)
							continue;

						String key = mp.getKey();
						if (radio.audioCacheService.hasItem(key) && radio.audioCacheService.getItem(key).isCached()) {
							// Clear the cached flag unless storage is available and the item is to be kept
							if (!storageAvailable || !radio.isCached(key)) {
								radio.audioCacheService.setFlag(key, false);
								refreshList = true;
							}
						}
					}
				}
			}


			return new Boolean(refreshList);
		}

	}
