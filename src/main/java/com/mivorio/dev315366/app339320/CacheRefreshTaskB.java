/*
 * Runs off the UI thread on Radio56890's playlist. The Boolean it returns tells onPostExecute
 * whether any cache entry was touched and the list needs notifyDataSetChanged. The radio field
 * must be assigned before execute, and cancelling stops the item loop at the next index.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same sync as CacheRefreshTask5, for Radio56890's player and cache services.
 */
final class CacheRefreshTaskB extends AsyncTask
{
	Radio56890 radio;

	protected final Object doInBackground(Object params[])
	{
		// A missing playlist or cache service yields false straight away, so nothing is redrawn.
		if (radio.playlist == null || radio.audioCacheService == null)
		{
			boolean updated = false;
			return Boolean.valueOf(updated);
		}
		// Storage state is sampled once per run rather than once per item.
		boolean storageAvailable = FileUtils.isExternalStorageAvailable();
		boolean storageMounted = FileUtils.isExternalStorageMounted();
		boolean samePlaylist;
		AudioItem currentItem;
		boolean changed;
		int count;
		boolean result;
		if (radio.audioService != null)
		{
			// When the player holds another playlist, no item here is treated as current, since
			// both uses of isCurrent below also require samePlaylist.
			samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
			if (samePlaylist)
				currentItem = radio.audioService.getCurrentItem();
			else
				currentItem = AudioItem.empty();
			count = radio.playlist.size();
			changed = false;
			for (int k = 0; k < count && !isCancelled(); k++)
			{
				AudioItem item = radio.playlist.getItem(k);
				if (item != null)
				{
					String path = item.getPath();
					boolean isCurrent = item.isSameAs(currentItem);
					if (radio.audioCacheService.hasItem(path))
					{
						CacheItem cacheItem = radio.audioCacheService.getItem(path);
						boolean inUse;
						// A flagged entry keeps its flag only while storage is available and
						// isTrackCached finds the file.
						if (storageAvailable && radio.isTrackCached(path))
							inUse = true;
						else
							inUse = false;
						if (cacheItem.isFlagged() && !inUse)
						{
							radio.audioCacheService.setFlag(path, false);
							changed = true;
						}
						CacheState state = cacheItem.getState();
						// Queued entries are sent to download only with mounted storage, a
						// queueable item and no saved copy, and this does not set changed.
						if (storageMounted && state == CacheState.QUEUED)
						{
							if (item.isQueueable() && !item.getDownloadInfo().isSaved())
							{
								radio.audioCacheService.download(item.getPath(), false, false);
								result = changed;
							} else
							{
								result = changed;
							}
						}
						else
						if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
						{
							radio.audioCacheService.setStatus(path, CacheState.STOPPED);
							result = true;
						} else
						{
							result = changed;
						}
						changed = result;
					}
					// The item the player is on has STREAMING, PLAYING or PAUSED rewritten on
					// every pass, which always marks the run as changed.
					if (samePlaylist && isCurrent)
					{
						if (radio.audioService.isPlaying())
							if (radio.audioService.isStreaming())
							{
								radio.audioCacheService.setStatus(path, CacheState.STREAMING);
								changed = true;
							} else
							{
								radio.audioCacheService.setStatus(path, CacheState.PLAYING);
								changed = true;
							}
						else
						if (radio.audioService.isPaused())
						{
							radio.audioCacheService.setStatus(path, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			}

		} else
		{
			// With no player service bound, only flags on uncached entries are cleared.
			count = radio.playlist.size();
			changed = false;
			for (int l = 0; l < count && !isCancelled(); l++)
			{
				AudioItem item = radio.playlist.getItem(l);
				if (item != null)
				{
					String path = item.getPath();
					if (radio.audioCacheService.hasItem(path) && radio.audioCacheService.getItem(path).isFlagged())
					{
						boolean inUse;
						if (storageAvailable && radio.isTrackCached(path))
							inUse = true;
						else
							inUse = false;
						if (!inUse)
						{
							radio.audioCacheService.setFlag(path, false);
							changed = true;
						}
					}
				}
			}

		}
		result = changed;
		return Boolean.valueOf(result);
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object obj)
	{
		Boolean changed = (Boolean)obj;
		// The redraw happens only if the task was not cancelled and something changed.
		if (!isCancelled() && changed.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
