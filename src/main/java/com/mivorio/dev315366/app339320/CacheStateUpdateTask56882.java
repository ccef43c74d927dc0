/*
 * Brings the cache service's cached flags and play states in line with Radio56882's playlist off
 * the main thread, then refreshes the list on the main thread. doInBackground walks each playlist
 * item and returns true when it changed at least one entry. onPostExecute notifies the screen's
 * adapter only for true, and only when the task was not cancelled.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask56882 extends AsyncTask
{
	/**
	 * Must be set before execute, since doInBackground reads it without a null check.
	 */
	Radio56882 activity;

	@Override
	protected final Object doInBackground(Object[] params)
	{
		boolean result = false;

		// With no playlist or no cache service, the task changes nothing and reports false.
		if (activity.playlist != null && activity.audioCacheService != null)
		{
			boolean externalAvailable = FileUtils.isExternalStorageAvailable();
			boolean externalMounted = FileUtils.isExternalStorageMounted();
			if (activity.audioService != null)
			{
				// currentManaged is true only when the audio service holds this screen's playlist;
				// otherwise currentItem stays AudioItem.empty().
				boolean currentManaged = activity.playlist.isSameAs(activity.audioService.getPlaylist());

				AudioItem currentItem = AudioItem.empty();
				if (currentManaged)
				{
					currentItem = activity.audioService.getCurrentItem();
				}
				int count = activity.playlist.size();
				for (int i = 0; i < count; i++)
				{
					// Cancellation is checked before each item, and a cancelled run returns what
					// it changed so far.
					if (isCancelled())
					{
						return new Boolean(result);
					}
					AudioItem currentListItem = activity.playlist.getItem(i);
					if (currentListItem != null)
					{
						String url = currentListItem.getUrl();
						boolean isCurrentItem = currentListItem.matches(currentItem);
						if (activity.audioCacheService.contains(url))
						{
							CacheItem currentCacheItem = activity.audioCacheService.getItem(url);
							if (currentCacheItem.isCached())
							{
								// A cached flag survives only when external storage is available
								// and the screen reports the track as cached. For example, with
								// storage unavailable every cached entry in the list is reset.
								boolean isProtected = externalAvailable && activity.isTrackCached(url);
								if (!isProtected)
								{
									activity.audioCacheService.setCached(url, false);
									result = true;
								}
							}
							CacheState cacheState = currentCacheItem.getState();
							// A queued entry is sent for download again only when storage is
							// mounted, the item is cacheable and its local copy is not complete.
							if (externalMounted && cacheState == CacheState.QUEUED)
							{
								if (currentListItem.isCacheable() && !currentListItem.getLocalCopy().isComplete())
								{
									activity.audioCacheService.queueDownload(currentListItem.getUrl(), false, false);
								}
							}
							else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
							{
								// A PLAYING or STREAMING mark is set to STOPPED unless this entry
								// is the item the audio service is currently on.
								if (!currentManaged || !isCurrentItem)
								{
									activity.audioCacheService.setState(url, CacheState.STOPPED);
									result = true;
								}
							}
						}
						// The current item's state is then set from the player: STREAMING or
						// PLAYING while it plays, PAUSED when paused. This happens even for a URL
						// the cache service did not contain.
						if (currentManaged && isCurrentItem)
						{
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
								{
									activity.audioCacheService.setState(url, CacheState.STREAMING);
									result = true;
								}
								else
								{
									activity.audioCacheService.setState(url, CacheState.PLAYING);
									result = true;
								}
							}
							else if (activity.audioService.isPaused())
							{
								activity.audioCacheService.setState(url, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
			}
			else
			{
				// Without an audio service, only the cached flags are checked and play states are
				// left as they are.
				int count = activity.playlist.size();
				for (int i = 0; i < count; i++)
				{
					if (isCancelled())
					{
						return new Boolean(result);
					}
					AudioItem currentListItem = activity.playlist.getItem(i);
					if (currentListItem != null)
					{
						String url = currentListItem.getUrl();
						if (activity.audioCacheService.contains(url))
						{
							CacheItem currentCacheItem = activity.audioCacheService.getItem(url);
							if (currentCacheItem.isCached())
							{
								boolean isProtected = externalAvailable && activity.isTrackCached(url);
								if (!isProtected)
								{
									activity.audioCacheService.setCached(url, false);
									result = true;
								}
							}
						}
					}
				}
			}
		}

		return new Boolean(result);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean stateChanged = (Boolean) result;
		// Any number of changed entries leads to a single notifyDataSetChanged for the whole list.
		if (!isCancelled() && stateChanged)
		{
			final BaseAdapter screenAdapter = (BaseAdapter) activity.getListAdapter();
			if (screenAdapter != null)
			{
				screenAdapter.notifyDataSetChanged();
			}
		}
	}
}
