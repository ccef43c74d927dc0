/*
 * Applies the playlist manager's results to the activity. For a loaded or expanded playlist, the
 * manager's static current playlist is taken over, given repeat OFF and the activity's playlist
 * mode, synced into the audio service, and shown in the list. When a load fails, an expansion
 * starts instead. An expansion result, or an expansion error, hides the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56931$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity whose playlist, service and list are updated; it is set once in the constructor.
	 */
	final Radio56931 activity;
	
	public Radio56931$PlaylistManagerReceiver(Radio56931 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, so it compares the service's
			// list with the previous one; a service that has no playlist counts as the same. It
			// being true also means audioService is non-null.
			boolean samePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			// Repeat mode is reset to OFF on every load, whatever the manager's playlist held.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// A null current playlist leaves the activity untouched apart from nothing.
			Playlist playlist = Radio56931_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncWithService(activity.playlist);
			
				activity.refreshListView(activity.getListView());
				// Only the load branch writes the playlist back out; the expand request already
				// asks the manager to save after expanding.
				activity.savePlaylist();
			
				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updatePlaybackUi();
				// Paused playback keeps the ticker stopped after updatePlaybackUi has run.
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTicker != null) {
						activity.progressTicker.stop();
					}
				}
			}
		} else if ("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// There was no saved playlist to load, so it is rebuilt from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean samePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio56931_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncWithService(activity.playlist);
				activity.refreshListView(activity.getListView());
			
				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev315366.app339320.Radio56931.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR reaches this branch; PLAYLIST_SAVED is excluded. valueOf throws if the
			// status names no PlaylistStatus constant, and only ERROR_EXPANDING has any effect.
			String text = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (text != null) {
				switch (PlaylistStatus.valueOf(text)) {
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
