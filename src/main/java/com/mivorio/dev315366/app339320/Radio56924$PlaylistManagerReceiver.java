/*
 * Applies results broadcast by the Radio56924_PlaylistManager service to a Radio56924 activity.
 * For a loaded or expanded playlist, it takes the playlist the manager holds in its static slot,
 * stamps it with the repeat and playlist modes, hands it to the audio service and rebinds the
 * list; a loaded one is also saved back and refreshes the now-playing display. A failed load
 * starts an expansion, whose result returns here. An expansion error only hides the refresh
 * spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56924$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio56924 activity;
	
	public Radio56924$PlaylistManagerReceiver(Radio56924 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced: true when the service has no playlist
			// or holds the activity's previous one.
			boolean match = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			
			// Both modes are read before the swap, so the new playlist gets repeat off and the
			// mode currently shown on screen.
			RepeatMode repeatMode = Radio56924.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loaded = Radio56924_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the activity's playlist, list and service
			// untouched.
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncWithService(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.savePlaylist();
				// When the service was idle or on the previous playlist, it is handed the new one
				// and refreshed here as well, even where syncWithService returned early.
				if (match) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateNowPlaying();
				// updateNowPlaying never pauses the progress timer, so a service that is paused
				// needs it paused here.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
	    			if (activity.audioService.getState() == PlayerState.Paused) {
	    				activity.pauseProgressTimer();
	    			}
		        }
			}
		} else if ("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The expansion started here reports back through the PLAYLIST_EXPANDED branch below.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean match = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			
			RepeatMode repeatMode = Radio56924.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expanded = Radio56924_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncWithService(activity.playlist);
				activity.refreshList(activity.getListView());
				if (match) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// The spinner is hidden whether or not the manager returned a playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app339320.Radio56924.PlaylistManager.broadcast.ERROR".equals(action)) {
			String str = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (str != null) {
				// valueOf throws for a status name with no matching constant; only ERROR_EXPANDING
				// changes anything.
				PlaylistStatus status = PlaylistStatus.valueOf(str);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
