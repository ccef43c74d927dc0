/*
 * Walks the owning screen's playlist off the UI thread and brings each item's cache entry in line
 * with storage and the player. It clears flags on entries that are not cached on available
 * storage, starts downloads for queued entries, stops entries still marked playing or streaming
 * for an item that is no longer current, and writes the live state of the current item.
 * doInBackground returns whether any entry changed, and onPostExecute redraws the list only in
 * that case. The radio field must be set before execute runs, and a cancel ends the loop early.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask
{
	Radio56889 radio;
	
	protected final Object doInBackground(Object params[])
	{
		// Without a playlist or a cache service there is nothing to sync, so the result is false
		// and the list is not redrawn.
		if (radio.playlist == null || radio.audioCacheService == null)
		{
			boolean updated = false;
			return Boolean.valueOf(updated);
		}
		// Both storage checks are read once, so every item in this pass sees the same answer.
		boolean storageAvailable = FileUtils.isExternalStorageAvailable();
		boolean storageMounted = FileUtils.isExternalStorageMounted();
		boolean samePlaylist;
		AudioItem currentItem;
		boolean changed;
		int count;
		boolean result;
		if (radio.audioService != null)
		{
			// currentItem only matters when samePlaylist is true, because both later uses of
			// isCurrent also test samePlaylist.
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
						// inUse needs available storage and a cached file, and a flag on an entry
						// that fails this test is cleared.
						if (storageAvailable && radio.isCached(path))
							inUse = true;
						else
							inUse = false;
						if (cacheItem.isFlagged() && !inUse)
						{
							radio.audioCacheService.setFlag(path, false);
							changed = true;
						}
						CacheState state = cacheItem.getState();
						// A queued entry goes to download only while storage is mounted and the
						// item is queueable and not yet saved, and starting it does not count as a
						// change.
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
					// The current item's state is written on every pass, even when it is
					// unchanged, so while it plays or pauses the result is true and the list is
					// redrawn.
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
			// With no player bound, only the stale-flag cleanup runs and cache states are kept.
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
						if (storageAvailable && radio.isCached(path))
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
		// A cancelled task or a false result skips the redraw, and the cast expects the list
		// adapter to be a BaseAdapter.
		if (!isCancelled() && changed.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
