/*
 * Runs on a background thread for the second radio activity and matches its playlist's cache
 * entries against the disk and the audio service. Missing files lose the cached flag and queued
 * downloads restart. With a service, a stale playing or streaming state becomes stopped, and the
 * current track takes the player's state. Without a service, only the flags are checked. It
 * returns whether anything changed, and onPostExecute then notifies the list adapter unless the
 * task was cancelled.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTaskAlt extends AsyncTask
{
	/**
	 * Has to be set before the task runs, because doInBackground dereferences it directly.
	 */
	Radio56944 radio;

	@Override
	protected final Object doInBackground(Object[] params)
	{
		boolean changed;
		// A missing playlist or cache service ends the pass with no changes.
		if ((radio.playlist == null) || (radio.cacheService == null))
		{
			if (radio.playlist != null)
			{
				AudioCacheService test = radio.cacheService;
			}
			changed = false;
		}
		else
		{
			boolean externalAvailable = FileUtils.isExternalStorageAvailable();
			boolean externalStorageMounted = FileUtils.isExternalStorageMounted();
			changed = false;
			if (radio.audioService != null)
			{
				// If the service plays a different playlist, an empty item stands in for the
				// current one, so no entry is treated as current.
				boolean currentAdded = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				AudioItem currentItem;
				if (currentAdded)
				{
					currentItem = radio.audioService.getCurrentItem();
				}
				else
				{
					currentItem = AudioItem.empty();
				}
				for (int i = 0, n = radio.playlist.getCount(); i < n; i ++)
				{
					if (isCancelled())
					{
						break;
					}
					
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						String uri = item.getUri();
						boolean currentTrack = item.isSameAs(currentItem);

						if (radio.cacheService.hasItem(uri))
						{
							CacheItem cache = radio.cacheService.getItem(uri);
							
							// Check if we are tagged as cached but the file does not exist
							if (cache.isCached())
							{
								// If storage is unavailable or the file is absent, the entry is no
								// longer marked cached and the change is recorded.
								if (!externalAvailable || !radio.isCached(uri))
								{
									radio.cacheService.setFlag(uri, false);
									changed = true;
								}
							}

							// Restart downloads for queued items
							CacheState status = cache.getStatus();
							if (externalStorageMounted && status == CacheState.QUEUED)
							{
								// This happens only with mounted storage and only for cacheable
								// items that are not streams.
								if (item.isCacheable() && !item.getSource().isStream())
								{
									radio.cacheService.download(item.getUri(), false, false);
								}
							}
							else if ((status == CacheState.PLAYING) || (status == CacheState.STREAMING))
							{
								// Only the current track may stay playing or streaming, so every
								// other such entry is set to stopped.
								if (!currentAdded || !currentTrack)
								{
									radio.cacheService.setStatus(uri, CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// Set status for current track if we have an audio service
						if (currentAdded && currentTrack)
						{
							// This overwrites the stopped reset above. For example, a streaming
							// service marks its current entry STREAMING, and a service that is
							// neither playing nor paused leaves it unchanged.
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.cacheService.setStatus(uri, CacheState.STREAMING);
									changed = true;
								}
								else
								{
									radio.cacheService.setStatus(uri, CacheState.PLAYING);
									changed = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.cacheService.setStatus(uri, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else
			{
				// Clear cached flags for files that are missing
				for (int i = 0, n = radio.playlist.getCount(); i < n; i ++)
				{
					if (isCancelled())
					{
						break;
					}

					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						String uri = item.getUri();

						if (radio.cacheService.hasItem(uri))
						{
							CacheItem cache = radio.cacheService.getItem(uri);
							if (cache.isCached())
							{
								if (!externalAvailable || !radio.isCached(uri))
								{
									radio.cacheService.setFlag(uri, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean)result;
		if (!isCancelled())
		{
			if (changed)
			{
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
