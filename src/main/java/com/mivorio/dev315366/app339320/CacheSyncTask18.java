/*
 * Reconciles the cache entries for the radio screen's playlist with the player's state on a
 * background thread, then redraws the list if anything changed. The radio field must be set before
 * execute, because nothing here assigns it. Without a bound audio service it only clears stale
 * flags. With one it also re-downloads queued items, stops entries wrongly left playing or
 * streaming, and writes the current item's live state.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask18 extends AsyncTask
{
	Radio56906 radio;
	
	@Override
	protected final Object doInBackground(final Object[] args)
	{
		boolean changed = false;

		// There is nothing to reconcile without a playlist and a cache service, so the task
		// reports no change.
		if (radio.playlist == null || radio.audioCacheService == null)
		{
			return new Boolean(false);
		}

		boolean extAvail = FileUtils.isExternalStorageAvailable();
		boolean extMounted = FileUtils.isExternalStorageMounted();

		// If the audio service is not bound yet, just unflag non-playing items
		if (radio.audioService == null)
		{
			final int count = radio.playlist.getCount();
			// The isCancelled check on each pass lets a cancelled task stop early, but changes
			// already written stay.
			for (int i = 0; i < count && !isCancelled(); i++)
			{
				final AudioItem item = radio.playlist.getItem(i);
				if (item == null) continue;

				final String url = item.getUrl();

				if (radio.audioCacheService.hasItem(url))
				{
					final CacheItem cacheItem = radio.audioCacheService.getItem(url);
					if (cacheItem.isFlagged())
					{
						// A flagged entry keeps its flag only when external storage is available
						// and the track is cached locally. Otherwise the flag is cleared.
						final boolean isPlaying = extAvail && radio.isTrackCached(url);
						if (!isPlaying)
						{
							radio.audioCacheService.setFlag(url, false);
							changed = true;
						}
					}
				}
			}

			return new Boolean(changed);
		}

		// Full sync with audio service
		final boolean playlistMatches = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
		// When the service holds a different playlist, AudioItem.none() is used as the current
		// item. The stop branch below then fires for every playing or streaming entry whatever
		// matches() returns.
		final AudioItem currentItem = playlistMatches ? radio.audioService.getCurrentItem() : AudioItem.none();

		final int count = radio.playlist.getCount();
		for (int i = 0; i < count && !isCancelled(); i++)
		{
			final AudioItem item = radio.playlist.getItem(i);
			if (item == null) continue;

			final String url = item.getUrl();
			final boolean isCurrentItem = item.matches(currentItem);

			if (radio.audioCacheService.hasItem(url))
			{
				final CacheItem cacheItem = radio.audioCacheService.getItem(url);

				// Unflag if not playing
				if (cacheItem.isFlagged())
				{
					final boolean isPlaying = extAvail && radio.isTrackCached(url);
					if (!isPlaying)
					{
						radio.audioCacheService.setFlag(url, false);
						changed = true;
					}
				}

				// Re-queue queued items when external storage is mounted
				final CacheState state = cacheItem.getState();
				if (extMounted && state == CacheState.QUEUED)
				{
					if (item.isCacheable() && !item.getSource().isRemote())
					{
						radio.audioCacheService.download(item.getUrl(), false, false);
					}
				}
				// Stop items marked playing/streaming that are not the current item
				else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
				{
					if (!playlistMatches || !isCurrentItem)
					{
						radio.audioCacheService.setStatus(url, CacheState.STOPPED);
						changed = true;
					}
				}
			}
			
			// Ensure current item shows correct state
			if (playlistMatches && isCurrentItem)
			{
				// The status is written on every run for the current item, so changed is true
				// whenever the player is playing or paused, even if the status was already right.
				// A stopped player leaves the status alone.
				if (radio.audioService.isPlaying())
				{
					if (radio.audioService.isStreaming())
					{
						radio.audioCacheService.setStatus(url, CacheState.STREAMING);
						changed = true;
					}
					else
					{
						radio.audioCacheService.setStatus(url, CacheState.PLAYING);
						changed = true;
					}
				}
				else if (radio.audioService.isPaused())
				{
					radio.audioCacheService.setStatus(url, CacheState.PAUSED);
					changed = true;
				}
			}
		}

		return new Boolean(changed);
	}

	@Override
	protected final void onPostExecute(final Object result)
	{
		Boolean changed = (Boolean) result;
		if (!isCancelled() && changed)
		{
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled()
	{
	}
}
