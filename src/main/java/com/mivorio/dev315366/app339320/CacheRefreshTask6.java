/*
 * Background task that reconciles the cache service's entries with the radio's playlist and
 * reports whether any entry changed, so the list is redrawn only then. For each playlist item with
 * a cache entry, it clears the cached flag when the stored file can no longer be confirmed. When
 * the audio service exists, it also starts downloads for queued, downloadable, non-local items if
 * storage is mounted. It stops entries still marked playing or streaming that are no longer
 * current, and sets the current item to STREAMING, PLAYING or PAUSED.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask {

	CacheRefreshTask6(){
	}

	@Override
	protected final Object doInBackground(Object... params) {
		if( radio.playlist != null && radio.cacheService != null )
		{
			boolean isStorageAvailable = FileUtils.isExternalStorageAvailable();
			boolean canWriteStorage = FileUtils.isExternalStorageMounted();

			boolean changed = false;
			if (radio.audioService != null)
			{
				// musicPlaying means the service holds this same playlist; otherwise a blank item
				// is used so that no entry counts as current.
				boolean musicPlaying = radio.playlist.isSame(radio.audioService.getPlaylist());

				AudioItem currentItem;
				if (musicPlaying) currentItem = radio.audioService.getCurrentItem();
				else currentItem = AudioItem.empty();

				int plen = radio.playlist.size();
				for (int i = 0; i < plen; i++)
				{
					// Cancellation is checked per item, so a cancelled run returns only the
					// changes made so far.
					if (isCancelled()) break;

					AudioItem item = radio.playlist.getItem(i);
					if( item != null )
					{
						String id = item.getId();
						boolean isCurrent = item.isSameAs(currentItem);

						if( radio.cacheService.hasItem(id) )
						{
							CacheItem cacheItem = radio.cacheService.getItem(id);
							// cached entries whose file is gone are marked as no longer cached
							if (cacheItem.isCached() && !(isStorageAvailable && radio.isCached(id)))
							{
								radio.cacheService.setFlag(id, false);
								changed = true;
							}

							CacheState state = cacheItem.getState();
							if (canWriteStorage && state == CacheState.QUEUED)
							{
								if (item.isDownloadable() != false && item.getSource().isLocal() == false)
								{
									radio.cacheService.download(item.getId(), false, false);
								}
							}
							else if( ( state == CacheState.PLAYING || state == CacheState.STREAMING ) && ( !musicPlaying || !isCurrent ) )
							{
								// Example: an entry left PLAYING from an earlier track becomes
								// STOPPED once another item is current or the service plays a
								// different playlist.
								radio.cacheService.setStatus(id, CacheState.STOPPED);
								changed = true;
							}
						}

						// This runs even when the item has no cache entry, and it sets changed on
						// every call, so the list redraws on each run while music is playing or
						// paused.
						if( musicPlaying && isCurrent )
						{
							if( radio.audioService.isPlaying() )
							{
								if (radio.audioService.isStreaming())
								{
									radio.cacheService.setStatus(id, CacheState.STREAMING);
									changed = true;
								}
								else
								{
									radio.cacheService.setStatus(id, CacheState.PLAYING);
									changed = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.cacheService.setStatus(id, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else
			{
				// Without the audio service, only the cached flag is reconciled.
				int plen = radio.playlist.size();
				for (int i = 0; i < plen; i++)
				{
					if (isCancelled())  break;

					AudioItem item = radio.playlist.getItem(i);
					if( item != null )
					{
						String id = item.getId();
						if( radio.cacheService.hasItem(id) )
						{
							CacheItem cacheItem = radio.cacheService.getItem(id);
							if (cacheItem.isCached() && !(isStorageAvailable && radio.isCached(id)))
							{
								radio.cacheService.setFlag(id, false);
								changed = true;
							}
						}
					}
				}
			}
			return changed;
		}
		else if( radio.playlist != null )
		{
			AudioCacheService cacheService = radio.cacheService;
		}

		return false;
	}

	@Override
	protected final void onPostExecute(Object param) {

		Boolean changedFlag = (Boolean)param;

		// doInBackground always returns a boxed boolean, so the cast and the unboxing hold.
		if (!isCancelled() && changedFlag.booleanValue() )
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Must be assigned before the task runs; every method reads it without a null check.
	 */
	Radio56894 radio;

	@Override
	protected final void onCancelled() {
	}
}
