/*
 * Reacts to broadcasts from the radio playlist manager, which loads, expands and saves the
 * playlist in the background. A loaded or expanded playlist is taken from the manager's static
 * current playlist, given the default repeat mode and the activity's current shuffle mode, and
 * pushed to the audio service and the list view. A failed load falls back to expanding the
 * playlist from resources. An error status of ERROR_EXPANDING removes the refresh indicator. The
 * receiver holds the activity passed to its constructor and changes its playlist field directly.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56936$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio56936 activity;

	public Radio56936$PlaylistManagerReceiver(Radio56936 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev315366.app339320.Radio56936.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's list
			// with the old one; a service with no playlist counts as the same.
			boolean samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			// Transfer settings from any previous list
			RepeatMode repeatMode = Radio56936.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// The manager hands the result over through a static field rather than the intent;
			// when it is null nothing changes.
			Playlist newPlaylist = Radio56936_PlaylistManager.getCurrentPlaylist();
			if(newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);

		        // refreshList swaps the adapter's data, restores the saved scroll position and may
		        // autoplay the first track once after binding.
		        activity.refreshList(activity.getListView());
		        
			    // Save the playlist
		    	activity.savePlaylist();
		    	
				// Only when the service was on the old list, or on none, is it handed the new list
				// and told to sync.
				if(activity.audioService != null && samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				
				Radio56936.isSeekBarEnabled();
				Radio56936.isTimeDisplayEnabled();

				// after the playlist is loaded, update the player text
				activity.updateNowPlaying();
				
				// A paused service needs the update timer running again after the reload.
				if(activity.audioService != null && activity.isPlayingPlaylist()) {
					if(activity.audioService.getState() == PlayerState.Paused)
						activity.startUpdateTimer();
				}
				
				Radio56936.isCacheEnabled();
			}
        }
        else if("com.mivorio.dev315366.app339320.Radio56936.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// If the playlist file could not be loaded, expand the playlist instead
        	activity.expandPlaylist();
        }
        else if("com.mivorio.dev315366.app339320.Radio56936.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as for a loaded playlist, except that saving here is left to the expand
			// request, which asks the manager to save after expanding.
			boolean samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = Radio56936.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio56936_PlaylistManager.getCurrentPlaylist();
			// The refresh indicator is hidden afterwards whether or not a playlist arrived.
			if(newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
		        
		        activity.refreshList(activity.getListView());
		        
				if(activity.audioService != null && samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				Radio56936.isCacheEnabled();
			}

			// Remove activity indicator
			activity.hideRefreshProgress();
        }
        else if(!"com.mivorio.dev315366.app339320.Radio56936.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        		&& "com.mivorio.dev315366.app339320.Radio56936.PlaylistManager.broadcast.ERROR".equals(action)) {
        	// Only the ERROR broadcast reaches here; a missing status extra is ignored and other
        	// statuses do nothing.
        	String statusText = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
        	if(statusText != null) {
        		// The status text must be an exact PlaylistStatus name or valueOf throws
        		// IllegalArgumentException.
        		PlaylistStatus status = PlaylistStatus.valueOf(statusText);
        		switch(status) {
				case ERROR_EXPANDING:
					// Remove activity indicator
					activity.hideRefreshProgress();
					break;
					
				default:
					break;
        		}
        	}
        }
    }
}
