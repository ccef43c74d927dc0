/*
 * Turns the playlist manager service's broadcasts into changes on the radio list activity. On a
 * load or expand result, the playlist is read from Radio56877_PlaylistManager's static current
 * playlist, not from the intent. It replaces the activity's playlist with repeat forced OFF and
 * the mode kept, is synced to the audio service and is rebound to the list. A failed load starts
 * an expansion. The end of an expansion, or an expansion error, hides the refresh indicator.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56877$PlaylistManagerReceiver extends BroadcastReceiver {
		
		final Radio56877 activity;
		
		public Radio56877$PlaylistManagerReceiver(Radio56877 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev315366.app339320.Radio56877.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Evaluated before activity.playlist is replaced: it is true only when the service
				// has no playlist or still holds one matching the old activity playlist. This
				// means a service busy with another playlist keeps it.
				boolean updateService = (activity.audioService != null) ? (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) : false;
				// Loaded playlists always start with repeat off, whatever was saved with them.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist loadedPlaylist = Radio56877_PlaylistManager.getCurrentPlaylist();
				// A null current playlist leaves the activity's list and the service untouched.
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					// The merged playlist is written straight back through the manager's SAVE
					// action.
					activity.savePlaylist();
					if (updateService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					activity.updatePlaybackUi();
					// The paused-state timer is restarted so the time label behaves as it does
					// after a Paused broadcast.
					if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
						if (activity.refreshController != null) {
							activity.refreshController.start();
						}
					}
				}
			}
			else if ("com.mivorio.dev315366.app339320.Radio56877.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When no saved file could be loaded, the playlist is rebuilt from the array
				// resources through an expansion.
				activity.expandPlaylist();
			}
			else if ("com.mivorio.dev315366.app339320.Radio56877.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean updateService = (activity.audioService != null) ? (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) : false;
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist expandedPlaylist = Radio56877_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					activity.playlist = expandedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					if (updateService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				// The spinner is hidden even when no expanded playlist was available.
				activity.hideRefreshIndicator();
			}
			else if ("com.mivorio.dev315366.app339320.Radio56877.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {	
			}
			else if ("com.mivorio.dev315366.app339320.Radio56877.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					// The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
					// ERROR_EXPANDING leads to any action.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideRefreshIndicator();
							break;
					}
				}
			}
		}
	}
