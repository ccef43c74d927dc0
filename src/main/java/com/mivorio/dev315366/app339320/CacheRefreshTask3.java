/*
 * Scans Radio56946's playlist on a background thread and brings each cache entry in line with
 * storage and the audio service, then redraws the list if anything changed. doInBackground returns
 * a Boolean change flag, and onPostExecute reads it on the UI thread. The radio field must be
 * assigned before execute: the constructor leaves it null, and doInBackground dereferences it.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask
{
	Radio56946 radio;

	protected final Object doInBackground(Object[] params)
	{
		boolean listAdapterInvalidationRequired = false;

		// With no playlist or no cache service, no entry is touched and the task returns false.
		if (radio.playlist == null || radio.cacheService == null)
		{
			if (radio.playlist != null && radio.cacheService != null)
			{
			}
		}
		else
		{
			boolean storageAvailable = FileUtils.isExternalStorageAvailable();
			boolean storageMounted = FileUtils.isExternalStorageMounted();
			if (radio.audioService != null)
			{
				Playlist servicePlaylist = radio.audioService.getPlaylist();
				boolean servicePlayingThisList = radio.playlist.containsPlaylist(servicePlaylist);
				AudioItem currentItem;
				// When the service plays another list, currentItem is AudioItem.empty(), and every
				// cached entry marked playing or streaming is reset to STOPPED below.
				if (servicePlayingThisList)
					currentItem = radio.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				int count = radio.playlist.size();
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						String key = item.getKey();
						boolean currentItemMatch = item.isSameAs(currentItem);
						if (radio.cacheService.hasItem(key))
						{
							CacheItem cacheItem = radio.cacheService.getItem(key);
							if (cacheItem.isComplete())
							{
								// A complete entry keeps its flag only when storage is available
								// and radio.isCached confirms the key; otherwise the flag is
								// cleared.
								boolean protect = storageAvailable && radio.isCached(key);
								if (!protect)
								{
									radio.cacheService.setFlag(key, false);
									listAdapterInvalidationRequired = true;
								}
							}

							CacheState currentCacheState = cacheItem.getState();
							// Queued entries start downloading only with mounted storage, and only
							// for remote items whose source is not local.
							if (storageMounted && currentCacheState == CacheState.QUEUED)
							{
								if (item.isRemote() && !item.getSource().isLocal())
									radio.cacheService.download(item.getKey(), false, false);
							}
							else if (currentCacheState == CacheState.PLAYING ||
									currentCacheState == CacheState.STREAMING)
							{
								if (!servicePlayingThisList || !currentItemMatch)
								{
									radio.cacheService.setStatus(key, CacheState.STOPPED);
									listAdapterInvalidationRequired = true;
								}
							}
						}

						// The service's current item takes the service's state: STREAMING or
						// PLAYING while playing, PAUSED while paused, and unchanged otherwise.
						if (servicePlayingThisList && currentItemMatch)
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.cacheService.setStatus(key, CacheState.STREAMING);
									listAdapterInvalidationRequired = true;
								}
								else
								{
									radio.cacheService.setStatus(key, CacheState.PLAYING);
									listAdapterInvalidationRequired = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.cacheService.setStatus(key, CacheState.PAUSED);
								listAdapterInvalidationRequired = true;
							}
						}
					}
				}
			}
			else
			{
				// Without a bound audio service, only the complete-entry flag check runs; no
				// status or download changes are made.
				int count = radio.playlist.size();
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						String key = item.getKey();
						if (radio.cacheService.hasItem(key))
						{
							CacheItem cacheItem = radio.cacheService.getItem(key);
							if (cacheItem.isComplete())
							{
								boolean protect = storageAvailable && radio.isCached(key);
								if (!protect)
								{
									radio.cacheService.setFlag(key, false);
									listAdapterInvalidationRequired = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(listAdapterInvalidationRequired);
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object result)
	{
		Boolean listAdapterInvalidate = (Boolean)result;
		if (!isCancelled() && listAdapterInvalidate)
		{
			BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	}

	CacheRefreshTask3()
	{
	}
}
