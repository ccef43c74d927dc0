/*
 * Reacts to the playlist manager's results. A loaded or expanded playlist replaces the activity's
 * own, keeps the current playlist mode with repeat off, is handed to the audio service and
 * redrawn. A missing file starts an expansion, and an expansion error hides the refresh spinner.
 * The new playlist is read through Radio56874_PlaylistManager.getCurrentPlaylist rather than from
 * the intent.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56874$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio56874 activity;
	
	/**
	 * Creates a broadcast receiver to respond to playlist manager notifications
	 * @param activity The activity that created the broadcast receiver
	 */
	public Radio56874$PlaylistManagerReceiver(Radio56874 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context siteContext, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced. It is true when a service exists and
			// either has no playlist or matches the old one, and in that case the service receives
			// the new playlist again after applyPlaylistToService.
			boolean playToolsMatch = (activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// Repeat is forced off for every incoming playlist, while the mode is carried over
			// from the playlist being replaced.
			RepeatMode mode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.currentPlaylistMode();
			Playlist incomingPlaylist = Radio56874_PlaylistManager.getCurrentPlaylist();
			if (incomingPlaylist != null) {
				activity.playlist = incomingPlaylist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setMode(playlistMode);
				activity.applyPlaylistToService(activity.playlist);
				activity.updateListView(activity.getListView());
				// A loaded playlist is written straight back to the file; the expanded case below
				// relies on the expand request's own save flag instead.
				activity.savePlaylistFile();
				if (playToolsMatch) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				
				activity.refreshPlayback();
				// Restarts the ticker when the service is paused on this playlist, matching what
				// the audio receiver does for a Paused broadcast.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
			    		if (activity.progressTicker != null) {
			    			activity.progressTicker.start();
			    		}
					}
				}
			}
		}
		else if ("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved file means the playlist is expanded from the resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playToolsMatch = (activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode mode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.currentPlaylistMode();
			Playlist incomingPlaylist = Radio56874_PlaylistManager.getCurrentPlaylist();
			if (incomingPlaylist != null) {
				activity.playlist = incomingPlaylist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setMode(playlistMode);
				activity.applyPlaylistToService(activity.playlist);
				activity.updateListView(activity.getListView());
				if (playToolsMatch) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshSpinner();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56874.PlaylistManager.broadcast.ERROR".equals(action)) {
			String alertMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (alertMessage != null) {
				// The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
				// ERROR_EXPANDING is acted on.
				PlaylistStatus status = PlaylistStatus.valueOf(alertMessage);
				switch(status) {
				case ERROR_EXPANDING:
					activity.hideRefreshSpinner();
					break;
				default:
					break;
				}
			}
		}
	}
	
}
