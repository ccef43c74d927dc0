/*
 * Runs in the background and brings the cache service's entries in line with the Radio56919
 * playlist and the audio service. For each playlist item with a cache entry, a downloaded entry
 * gets setFlag(key, false) unless storage is available and Radio56919.isCached accepts the key.
 * While the audio service is bound, queued cacheable non-local items start downloading when
 * storage is mounted, and stale PLAYING or STREAMING entries become STOPPED. The current item is
 * then marked PLAYING, STREAMING or PAUSED. The result says whether anything changed.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 *	Load Task:  Refresh the cache data in the background.
 */
final class LoadTask2 extends AsyncTask<Object, Object, Object>
{
	/**
	 * Must be set before execute(). Both doInBackground and onPostExecute dereference it without a
	 * null check.
	 */
	Radio56919 radio;

	protected Object doInBackground(Object... params)
	{
		boolean updated = false;

		if (radio.playlist != null && radio.cacheService != null)
		{
			boolean isThisPlaylist = false;
			boolean freshState = CacheSettings.isExternalStorageAvailable();
			boolean userHasRights = CacheSettings.isExternalStorageMounted();
			AudioItem currentItem = null;
			int size = radio.playlist.size();

			if (radio.audioService != null)
			{
				isThisPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
				if (isThisPlaylist)
				{
					currentItem = radio.audioService.getCurrentItem();
				}
				else
				{
					// When the service plays another playlist, currentItem is AudioItem.empty()
					// rather than null. Every use of isCurrentItem below is paired with
					// isThisPlaylist, so a match there never counts.
					currentItem = AudioItem.empty();
				}

				for (int i = 0; i < size; i++)
				{
					// Cancellation skips the work for each remaining item instead of breaking out,
					// so the loop still counts up to size.
					if (!isCancelled())
					{
						AudioItem item = radio.playlist.getItem(i);

						if (item != null)
						{
							String key = item.getId();
							boolean isCurrentItem = item.isSameAs(currentItem);

							if (radio.cacheService.hasItem(key))
							{
								boolean inUse = false;
								CacheItem cacheItem = radio.cacheService.getItem(key);

								if (cacheItem.isDownloaded())
								{
									if (freshState)
									{
										inUse = Radio56919.isCached(radio, key);
									}

									if (!inUse)
									{
										radio.cacheService.setFlag(key, false);
										updated = true;
									}
								}

								CacheState cacheState = cacheItem.getState();

								// Queued items that can be cached and are not
								// local get downloaded.
								if (userHasRights && cacheState == CacheState.QUEUED)
								{
									// For example, a cacheable item whose source is local gives 0,
									// so it is not downloaded and keeps its QUEUED state.
									int downloadable = item.isCacheable() && !item.getSource().isLocal() ? 1 : 0;
									if (downloadable != 0)
										 radio.cacheService.download(item.getId(), false, false);
								}

								// Items that are no longer the one being played
								// are set to stopped.
								else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
								{
									if (!isThisPlaylist || !isCurrentItem)
									{
										radio.cacheService.setStatus(key, CacheState.STOPPED);
										updated = true;
									}
								}
							}

							// Mirror the playback state of the current item
							// into the cache.
							if (isThisPlaylist && isCurrentItem)
							{
								if (radio.audioService.isPlaying())
								{

									if (radio.audioService.isStreaming())
									{
										radio.cacheService.setStatus(key, CacheState.STREAMING);
										updated = true;
									}
									else
									{
										radio.cacheService.setStatus(key, CacheState.PLAYING);
										updated = true;
									}
								}
								else if (radio.audioService.isPaused())
								{
									radio.cacheService.setStatus(key, CacheState.PAUSED);
									updated = true;
								}
							}
						}
					}
				}
			}

			// Without the audio service only the downloaded items are checked.
			else
			{
				for (int i = 0; i < size; i++)
				{
					if (!isCancelled())
					{
						AudioItem item = radio.playlist.getItem(i);

						if (item != null)
						{
							String key = item.getId();

							if (radio.cacheService.hasItem(key))
							{
								boolean inUse = false;
								CacheItem cacheItem = radio.cacheService.getItem(key);

								if (cacheItem.isDownloaded())
								{
									if (freshState)
									{
										inUse = Radio56919.isCached(radio, key);
									}

									if (!inUse)
									{
										radio.cacheService.setFlag(key, false);
										updated = true;
									}
								}
							}
						}
					}
				}
			}
		}
		else if (radio.playlist != null)
		{
			AudioCacheService cacheService = radio.cacheService;
		}

		return new Boolean(updated);
	}

	protected void onCancelled()
	{
		// IGNORED
	}

	protected void onPostExecute(Object result)
	{
		Boolean updated = (Boolean)result;
		// A task cancelled after its background pass finished still skips the adapter refresh.
		if (!isCancelled() && updated)
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
