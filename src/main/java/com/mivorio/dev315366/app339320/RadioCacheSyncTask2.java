/*
 * Brings the audio cache service's entries in line with the items of the activity's playlist, on a
 * background thread. doInBackground returns a Boolean that says whether any entry changed, and
 * onPostExecute uses it to call notifyDataSetChanged on the list adapter. With an audio service
 * bound, it also matches each entry's cache state to the player; without one, it only clears stale
 * cached flags.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask2 extends AsyncTask
{
	protected final Object doInBackground(Object[] params)
	{
		boolean changed = false;
		// With no playlist or no cache service it returns false, so the list is not refreshed.
		if (radio.playlist == null || radio.audioCacheService == null)
	    	return new Boolean(changed);

		boolean externalStorageAvailable = FileUtils.isExternalStorageAvailable();
		boolean externalStorageWritable = FileUtils.isExternalStorageMounted();
		if (radio.audioService != null)
		{
		    boolean thisPlaylistPlaying = radio.playlist.isSameAs(radio.audioService.getPlaylist());
		    // If another playlist is playing, thisPlaylistPlaying is false, and every later use of
		    // active is then settled by that flag alone.
		    AudioItem currentItem = thisPlaylistPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
		    for (int i = 0, count = radio.playlist.getCount(); (i < count) && !isCancelled(); i++)
		    {
		      AudioItem item = radio.playlist.getItem(i);
		      if (item != null)
		      {
		        String key = item.getKey();
		        boolean active = item.isSameAs(currentItem);
		        if (radio.audioCacheService.contains(key))
		        {
		          CacheItem cacheItem = radio.audioCacheService.getItem(key);
		          // Example: an entry marked cached is cleared when external storage is
		          // unavailable or when radio.isCached rejects its key.
		          if ((cacheItem.isCached()) && (!externalStorageAvailable || !radio.isCached(key)))
		          {
		            radio.audioCacheService.setCached(key, false);
		            changed = true;
		          }
		          CacheState state = cacheItem.getState();
		          // A QUEUED entry on writable storage goes to the download branch; every other
		          // case goes to the stop check.
		          if ((!externalStorageWritable) || (state != CacheState.QUEUED))
		          {
		            if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
		            {
		              if ((!thisPlaylistPlaying) || (!active))
		              {
		                radio.audioCacheService.setState(key, CacheState.STOPPED);
		                changed = true;
		              }
		            }
		          }
		          else
		          {
		        	if (item.isCacheable() && !item.getSource().isLocal())
		            {
		        	  radio.audioCacheService.queueDownload(item.getKey(), false, false);
		            }
		          }
		        }
		        // This runs even when the key is absent from the cache service; a player that is
		        // neither playing nor paused leaves the state alone.
		        if ((thisPlaylistPlaying) && (active))
		        {
		          if (radio.audioService.isPlaying())
		          {
		            if (radio.audioService.isStreaming())
		            {
		              radio.audioCacheService.setState(key, CacheState.STREAMING);
		              changed = true;
		            }
		            else
		            {
		              radio.audioCacheService.setState(key, CacheState.PLAYING);
		              changed = true;
		            }
		          }
		          else if (radio.audioService.isPaused())
		          {
		            radio.audioCacheService.setState(key, CacheState.PAUSED);
		            changed = true;
		          }
		        }
		      }
		    }
		}
		else
		{
			for (int i = 0, count = radio.playlist.getCount(); (i < count) && !isCancelled(); i++)
		    {
		      AudioItem item = radio.playlist.getItem(i);
		      if (item != null)
		      {
		        String key = item.getKey();
		        if ((radio.audioCacheService.contains(key)) && (radio.audioCacheService.getItem(key).isCached()) && 
		                (!externalStorageAvailable || !radio.isCached(key)))
		        {
		          radio.audioCacheService.setCached(key, false);
		          changed = true;
		        }
		      }
		    }
		}

	    return new Boolean(changed);
	}

	protected final void onCancelled()
	{
		// nothing to do
	}

	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean)result;
	    // changed is unboxed here, so doInBackground must not return null.
	    if (!isCancelled() && changed)
	    {
	      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
	      if (adapter != null)
	      {
	        adapter.notifyDataSetChanged();
	      }
	    }
	}
	
	Radio56883 radio;
}
