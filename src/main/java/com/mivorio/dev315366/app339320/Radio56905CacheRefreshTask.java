/*
 * Reconciles each playlist item's cache record with storage and playback on a background thread.
 * Cached flags are cleared when external storage is unavailable or the track file is gone, and
 * queued items start downloading when storage is mounted. Play states move to STOPPED, PLAYING,
 * STREAMING or PAUSED to match the audio service. The task reads and writes Radio56905 fields
 * directly, so radio must be set before execute. The Boolean result tells onPostExecute whether
 * the list adapter needs refreshing on the UI thread.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio56905CacheRefreshTask extends AsyncTask
{

	/**
	 * Set by the caller before execute; doInBackground uses it without a null check.
	 */
	Radio56905 radio;
	
	@Override
	protected void onCancelled()
	{
	}

	@Override
	protected Object doInBackground(Object params[])
	{
		boolean isCurrentPlaylist = false;
		boolean hasUpdates = false;
		
		// Without a playlist or a cache service there is nothing to reconcile, and the result
		// stays false.
		if (radio.playlist != null && radio.audioCacheService != null)
		{
			boolean externalStorageAvailable = FileUtils.isExternalStorageAvailable();
			// This flag only gates new downloads below; availability alone decides whether cached
			// flags survive.
			boolean externalStorageWriteable = FileUtils.isExternalStorageMounted();
			if (radio.audioService != null)
			{
				isCurrentPlaylist = radio.playlist.isSame(radio.audioService.getPlaylist());
				AudioItem currentItem = null;
				// When the service plays another playlist, the comparison is made against an empty
				// item, so no item here counts as current.
				if (isCurrentPlaylist)
				{
					currentItem = radio.audioService.getCurrentItem();
				}
				else
				{
					currentItem = AudioItem.empty();
				}
				int playlistSize = radio.playlist.size();
				// isCancelled is checked on each iteration, so a cancel stops the scan between
				// items.
				for (int i = 0; i < playlistSize && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if (item == null)
					{
						continue;
					}
					String key = item.getKey();
					boolean isCurrentItem = item.isSame(currentItem);
					if (radio.audioCacheService.contains(key))
					{
						CacheItem cacheItem = radio.audioCacheService.get(key);
						if (cacheItem.isCached())
						{
							// The cached flag is dropped when storage is gone or the file is missing
							boolean isFileOff = !externalStorageAvailable ? true : false;
							// The file is only checked when storage is available. For example,
							// storage available and file absent gives isFileOff false and
							// isFileMissing true, so the cached flag is cleared.
							boolean isFileMissing = !isFileOff && !radio.isTrackCached(key) ? true : false;
							if (isFileMissing || isFileOff)
							{
								radio.audioCacheService.setCached(key, false);
								hasUpdates = true;
							}
						}
						CacheState cacheState = cacheItem.getState();
						// A queued item starts downloading only when storage is mounted, the item
						// is downloadable and its source is not local.
						if (externalStorageWriteable && cacheState == CacheState.QUEUED)
						{
							if (item.isDownloadable() && !item.getSource().isLocal())
							{
								radio.audioCacheService.startDownload(item.getKey(), false, false);
							}
						}
						else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
						{
							// A PLAYING or STREAMING state left on an item that is no longer
							// current is reset to STOPPED.
							radio.audioCacheService.setState(key, CacheState.STOPPED);
							hasUpdates = true;
						}
					}
					// Only the current item of the current playlist has its state driven from the
					// service below.
					if (!isCurrentPlaylist || !isCurrentItem)
					{
						continue;
					}
					// Playing maps to STREAMING or PLAYING and paused maps to PAUSED; any other
					// service state leaves the cache state unchanged.
					if (radio.audioService.isPlaying())
					{
						if (radio.audioService.isStreaming())
						{
							radio.audioCacheService.setState(key, CacheState.STREAMING);
							hasUpdates = true;
						}
						else
						{
							radio.audioCacheService.setState(key, CacheState.PLAYING);
							hasUpdates = true;
						}
					}
					else if (radio.audioService.isPaused())
					{
						radio.audioCacheService.setState(key, CacheState.PAUSED);
						hasUpdates = true;
					}
				}

			}
			else
			{
				// Without an audio service, only stale cached flags are corrected; play states and
				// downloads are left alone.
				int playlistSize = radio.playlist.size();
				for (int i = 0; i < playlistSize && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if (item == null)
					{
						continue;
					}
					String key = item.getKey();
					if (!radio.audioCacheService.contains(key))
					{
						continue;
					}
					CacheItem cacheItem = radio.audioCacheService.get(key);
					if (cacheItem.isCached())
					{
						boolean isFileOff = !externalStorageAvailable ? true : false;
						boolean isFileMissing = !isFileOff && !radio.isTrackCached(key) ? true : false;
						if (isFileMissing || isFileOff)
						{
							radio.audioCacheService.setCached(key, false);
							hasUpdates = true;
						}
					}
				}
			}

		}
		// The result is boxed because the raw AsyncTask passes results as Object.
		return new Boolean(hasUpdates);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// This runs on the UI thread; the adapter is notified only when something changed and the
		// task was not cancelled.
		boolean hasUpdates = ((Boolean)result).booleanValue();
		if (!isCancelled() && hasUpdates)
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
