/*
 * Applies the playlist manager's broadcasts to the Radio56917 activity given to the constructor.
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED both adopt Radio56917_PlaylistManager.getCurrentPlaylist()
 * as the activity's playlist, keep the activity's shuffle mode with repeat turned off, hand the
 * list to the service and redraw it. A load also writes the playlist file and refreshes the
 * playback controls, while an expansion hides the refresh spinner. PLAYLIST_NOT_LOADED makes the
 * activity expand the playlist instead, and an ERROR carrying ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56917$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio56917 activity;

	public Radio56917$PlaylistManagerReceiver(Radio56917 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean matchesCurrentPlaylist;
		PlaylistMode mode;

		final String action = intent.getAction();
		if ("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced: true when the service has no
			// playlist or holds one matching the old list, meaning the service should switch to
			// the new one.
			matchesCurrentPlaylist = false;
			if (activity.audioService != null) {
				Playlist audioServiceOldPlaylist = activity.audioService.getPlaylist();
				if (audioServiceOldPlaylist == null || audioServiceOldPlaylist.matches(activity.playlist)) {
					matchesCurrentPlaylist = true;
				}
			}
			// Read before the replacement so the new list inherits the old list's mode, since
			// getPlaylistMode consults activity.playlist first.
			mode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio56917_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(RepeatMode.OFF);
				activity.playlist.setMode(mode);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.savePlaylistFile();
				// audioService is non-null here, because the flag can only become true after the
				// service was checked.
				if (matchesCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reload();
				}
				activity.updatePlaybackUi();
				if (activity.audioService != null) {
					// If the service is paused on this playlist, the progress ticker is paused
					// after the UI refresh.
					if (activity.isPlayingPlaylist()) {
						if (activity.audioService.getState() == PlayerState.Paused) {
							if (activity.progressTimer != null) {
								activity.progressTimer.pause();
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing could be loaded, so the list is rebuilt from the resource arrays through
			// expandPlaylist.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			matchesCurrentPlaylist = false;
			if (activity.audioService != null) {
				Playlist audioServiceOldPlaylist = activity.audioService.getPlaylist();
				if (audioServiceOldPlaylist == null || audioServiceOldPlaylist.matches(activity.playlist)) {
					matchesCurrentPlaylist = true;
				}
			}
			mode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio56917_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(RepeatMode.OFF);
				activity.playlist.setMode(mode);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (matchesCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reload();
				}
			}
			// Hidden even when the manager returned no playlist, so the spinner stops after every
			// expansion broadcast.
			activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev315366.app339320.Radio56917.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for a status name that is not a PlaylistStatus constant; statuses
				// other than ERROR_EXPANDING are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
