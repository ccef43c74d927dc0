/*
 * Applies playlist-manager broadcasts to the list activity. On LOADED or EXPANDED it takes the
 * manager's shared current playlist, turns repeat off, copies the activity's playlist mode onto
 * it, syncs it with the audio service and rebinds the list. LOADED also writes the playlist back
 * to the cache file and refreshes the playback controls. NOT_LOADED falls back to expanding the
 * playlist from resources, and EXPANDED or an expansion error ends the refresh spinner. The
 * playlist itself is handed over through a static getter on the manager rather than through the
 * intent.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56908$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio56908 activity;
	
	public Radio56908$PlaylistManagerReceiver(Radio56908 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if("com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is captured before activity.playlist is replaced. It is true when the service
			// has no playlist or holds the same playlist as the old activity playlist, and only
			// then is the service switched to the new object below.
			boolean playingCurrentPlaylist = activity.audioService != null && (activity.audioService.getCurrentPlaylist() == null || activity.audioService.getCurrentPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			// This is read before the field is reassigned, so it returns the old playlist's mode.
			// It falls back to the service's mode, then SEQUENTIAL.
			PlaylistMode playbackMode = activity.getPlaylistMode();
			Playlist playlist = Radio56908_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the activity, the cache file and the service
			// untouched.
			if(playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setMode(playbackMode);

				// When the service exists, syncPlayerPlaylist already hands it this playlist and
				// resets playback. The block below repeats that only when playingCurrentPlaylist
				// was captured as true.
				activity.syncPlayerPlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				// Cache
				activity.savePlaylist();

				if(playingCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.resetPlayback();
				}

				activity.updatePlaybackUi();
				if(activity.audioService != null) {
					// If this playlist is paused in the service, the ticker is stopped so the
					// paused track shows no running progress.
					if(activity.isPlayingThisPlaylist() && (activity.audioService.getPlayerState() == PlayerState.Paused)) {
						if(activity.progressUpdater != null) {
							activity.progressUpdater.stop();
						}
					}
				}
			}
		} else if("com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When there is no usable cached playlist, it is rebuilt from resources.
			// expandPlaylist shows the refresh spinner until EXPANDED or an ERROR_EXPANDING status
			// arrives.
			activity.expandPlaylist();
		} else if("com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playingCurrentPlaylist = activity.audioService != null && (activity.audioService.getCurrentPlaylist() == null || activity.audioService.getCurrentPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playbackMode = activity.getPlaylistMode();
			Playlist playlist = Radio56908_PlaylistManager.getCurrentPlaylist();
			if(playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setMode(playbackMode);

				activity.syncPlayerPlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				if(playingCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.resetPlayback();
				}
			}
			// This runs even when the manager returned no playlist, so the spinner does not stay
			// on.
			activity.hideRefreshProgress();
		} else if("com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Ignore.
		} else if("com.mivorio.dev315366.app339320.Radio56908.PlaylistManager.broadcast.ERROR".equals(action)) {
			String playlistStatusStr = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if(playlistStatusStr != null) {
				// valueOf throws if STATUS is not a PlaylistStatus name. Of all statuses, only
				// ERROR_EXPANDING has an effect here.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusStr);

				switch(playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
				}
			}
		}
	}
}
