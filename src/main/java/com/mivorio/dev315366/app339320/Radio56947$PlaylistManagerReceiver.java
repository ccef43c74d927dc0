/*
 * Reacts to playlist manager broadcasts for the Radio56947 screen. A loaded or expanded playlist
 * is taken from the manager's static slot, given repeat OFF and the current playlist mode, handed
 * to the audio service through adoptPlaylist and shown in the list; a loaded one is also saved
 * back. When no cached playlist was loaded it asks the activity to expand one, and a finished
 * expansion or an expanding error hides the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56947$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio56947 activity;
	
	public Radio56947$PlaylistManagerReceiver(Radio56947 activity)
	{
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	final String action = intent.getAction();
		if ("com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    	{
    		// Computed before activity.playlist is replaced: true when the service has no playlist
    		// or holds the same one as the old activity playlist, which decides whether the
    		// service is pointed at the new object below.
    		boolean playlistMatch = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSame(activity.playlist));
        	RepeatMode newMode = RepeatMode.OFF;
        	PlaylistMode playlistMode = activity.getPlaylistMode();
        	// The broadcast carries no playlist; the manager publishes it in a static slot read
        	// here, and a null result leaves the old playlist in place.
        	Playlist newPlaylist = Radio56947_PlaylistManager.getCurrentPlaylist();
        	if (newPlaylist != null)
        	{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(newMode);
				activity.playlist.setPlaylistMode(playlistMode);
        		
        		activity.adoptPlaylist(activity.playlist);
        		
        		activity.refreshList(activity.getListView());
        		// Written back through the manager, which reads the playlist from the same static
        		// slot.
        		activity.savePlaylist();
        		
				if (playlistMatch)
				{
					activity.audioService.setPlaylist(activity.playlist);
    				activity.audioService.commitPlaylist();
				}
			
    			activity.updateNowPlaying();
    			// Restores the pause blink, since updateNowPlaying only sets the time text and the
    			// buttons.
    			if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused)
    				if (activity.timeUpdater != null)
    					activity.timeUpdater.startBlinking();
        	}
    		
    	} else if ("com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    	{
    		// With no usable cached playlist, expansion is requested instead, which also shows the
    		// refresh spinner.
    		activity.expandPlaylist();
    	} else if ("com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    	{
    		// Same steps as PLAYLIST_LOADED except that nothing is saved, since expandPlaylist
    		// already asks for saving after expansion, and the spinner is hidden even when no
    		// playlist arrived.
    		boolean playlistMatch = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSame(activity.playlist));
        	RepeatMode newMode = RepeatMode.OFF;
        	PlaylistMode playlistMode = activity.getPlaylistMode();
        	Playlist newPlaylist = Radio56947_PlaylistManager.getCurrentPlaylist();
        	if (newPlaylist != null)
        	{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(newMode);
				activity.playlist.setPlaylistMode(playlistMode);
        		
        		activity.adoptPlaylist(activity.playlist);
        		
        		activity.refreshList(activity.getListView());
        		
				if (playlistMatch)
				{
					activity.audioService.setPlaylist(activity.playlist);
    				activity.audioService.commitPlaylist();
				}
        	}
        	
        	activity.hideRefreshing();
    	} else if ("com.mivorio.dev315366.app339320.Radio56947.PlaylistManager.broadcast.ERROR".equals(action))
    	{
	        String statusString = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
	    	if (statusString != null)
	    	{
	    		// The status name must be a PlaylistStatus constant or valueOf throws; only
	    		// ERROR_EXPANDING ends the spinner.
	    		PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
	        	switch (playlistStatus)
	        	{
		    		case ERROR_EXPANDING:
	    				activity.hideRefreshing();
		    			break;
		    		default:
		    			break;
	        	}
	        }
    	}
    }
}
