/*
 * Brings the cache entries for the radio activity's playlist into line with the disk and the
 * player. It runs on a background thread. With an audio service, each entry loses its cached flag
 * if its file is gone, a queued download is restarted, a playing or streaming state on any other
 * track falls back to stopped, and the current track mirrors the player. Without an audio service,
 * only the cached flags are cleared. The Boolean result tells onPostExecute whether to refresh the
 * list adapter.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask extends AsyncTask
{
	/**
	 * Must be assigned before execute, because doInBackground reads it without a null check.
	 */
	Radio56943 radio;

	@Override
	protected final Object doInBackground(Object[] params)
	{
		boolean changed;
		// With no playlist or no cache service there is nothing to reconcile, so the result is
		// false.
		if ((radio.playlist == null) || (radio.audioCacheService == null))
		{
			if (radio.playlist != null)
			{
				AudioCacheService test = radio.audioCacheService;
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
				// A track can count as current only when the service holds this same playlist.
				// Otherwise every item is compared with an empty item, and no entry matches.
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

						if (radio.audioCacheService.hasItem(uri))
						{
							CacheItem cache = radio.audioCacheService.getItem(uri);
							
							// Check if we are tagged as cached but the file does not exist
							if (cache.isCached())
							{
								// The flag is dropped when external storage is unavailable or the
								// file check fails. For example, a cached entry becomes uncached
								// when the storage is removed.
								if (!externalAvailable || !radio.isCached(uri))
								{
									radio.audioCacheService.setFlag(uri, false);
									changed = true;
								}
							}

							// Restart downloads for queued items
							CacheState status = cache.getStatus();
							if (externalStorageMounted && status == CacheState.QUEUED)
							{
								// Requires mounted storage, and only cacheable items that are not
								// streams are downloaded again.
								if (item.isCacheable() && !item.getSource().isStream())
								{
									radio.audioCacheService.download(item.getUri(), false, false);
								}
							}
							else if ((status == CacheState.PLAYING) || (status == CacheState.STREAMING))
							{
								// Playing or streaming belongs only to the current track. Any
								// other entry is reset to stopped, and the current one is set
								// again below.
								if (!currentAdded || !currentTrack)
								{
									radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// Set status for current track if we have an audio service
						if (currentAdded && currentTrack)
						{
							// If the player is neither playing nor paused, the current entry keeps
							// its status.
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.audioCacheService.setStatus(uri, CacheState.STREAMING);
									changed = true;
								}
								else
								{
									radio.audioCacheService.setStatus(uri, CacheState.PLAYING);
									changed = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.audioCacheService.setStatus(uri, CacheState.PAUSED);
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

						if (radio.audioCacheService.hasItem(uri))
						{
							CacheItem cache = radio.audioCacheService.getItem(uri);
							if (cache.isCached())
							{
								if (!externalAvailable || !radio.isCached(uri))
								{
									radio.audioCacheService.setFlag(uri, false);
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
