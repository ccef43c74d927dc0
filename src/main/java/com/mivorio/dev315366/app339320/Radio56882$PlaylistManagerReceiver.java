/*
 * Applies playlist-manager results to a Radio56882 screen. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * both install the list left in Radio56882_PlaylistManager's static holder as the activity's
 * playlist, reset repeat to off while keeping the current shuffle mode, hand it to the audio
 * service and redraw; only the loaded path also saves it. PLAYLIST_NOT_LOADED starts an expansion,
 * and both a finished expansion and an ERROR with status ERROR_EXPANDING stop the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56882$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio56882 activity;

	public Radio56882$PlaylistManagerReceiver(Radio56882 activity) {
		super();

		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
		boolean syncWithService;
	
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339320.Radio56882.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the playlist is replaced, so it compares the service's list with
			// the old one; a service holding no list counts as in sync, an unbound service never
			// does.
			syncWithService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the swap, so the new list keeps the mode of the list it replaces, or
			// else the service's mode, or else sequential.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist newList = Radio56882_PlaylistManager.getPlaylist();
			// When the holder is empty the old playlist and the screen stay as they were.
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				// Sync up with service:
				activity.syncServicePlaylist(activity.playlist);
		        
				activity.refreshList(activity.getListView());
				// Only this path saves; expandPlaylist asks the manager to save after expanding,
				// so the expanded path does not.
				activity.savePlaylist();
				
				// Hands the list over a second time when the service held the old list or none, in
				// addition to syncServicePlaylist, which returns early when the service holds a
				// different list.
				if (syncWithService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				
		        activity.updateNowPlaying();

				// When the service is paused on this list the position timer is stopped so it
				// matches the paused state.
				if (activity.audioService != null && activity.isPlayingThisPlaylist())  {
	            	if (activity.audioService.getPlayerState() == PlayerState.Paused) {
						if (activity.positionTimer != null)
	    		    		activity.positionTimer.stop();
	    		    }
	            }
			}
		}
		else if ("com.mivorio.dev315366.app339320.Radio56882.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved list to load, the list is rebuilt from resources; that result returns
			// as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56882.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			syncWithService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist newList = Radio56882_PlaylistManager.getPlaylist();
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Sync up with service:
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshList(activity.getListView());
				
				if (syncWithService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}

			// Runs even when the holder is empty, so the spinner started by expandPlaylist always
			// ends.
			activity.hideRefreshing();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56882.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev315366.app339320.Radio56882.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws on an unknown status name; only ERROR_EXPANDING changes anything,
				// by hiding the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
			
				switch (status) {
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
