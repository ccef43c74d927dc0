/*
 * Applies Radio56890_PlaylistManager results to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, keeps the previous shuffle mode with repeat forced off, is
 * synced into the audio service and bound to the list. A failed load starts an expansion from
 * resources, and the end of an expansion or an expansion error hides the refresh progress.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56890$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio56890 activity;

	public Radio56890$PlaylistManagerReceiver(Radio56890 paramAudioActivity) {
		this.activity = paramAudioActivity;
	}

	public void onReceive(Context paramContext, Intent paramIntent) {
		boolean updateAudioService = false;
		String action = paramIntent.getAction();
		if ("com.mivorio.dev315366.app339320.Radio56890.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Decided before the activity's playlist is replaced: the service is updated when it
			// holds no playlist or one that matches the old playlist.
			if ((this.activity.audioService != null)
					&& ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService
							.getPlaylist().matches(this.activity.playlist))))
				updateAudioService = true;
			RepeatMode rmode = RepeatMode.OFF;
			// Read before the swap, so the mode comes from the old playlist, else the service,
			// else SEQUENTIAL.
			PlaylistMode pmode = this.activity.getPlaylistMode();
			Playlist newPlaylist = Radio56890_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(rmode);
				this.activity.playlist.setPlaylistMode(pmode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				// A loaded playlist is written back through the manager; the expanded case skips
				// this because the expand request already asks for saving after expanding.
				this.activity.savePlaylist();
				if (updateAudioService) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.notifyPlaylistChanged();
				}
				this.activity.updateNowPlaying();
				// Restarts the ticker for a paused service playing this playlist, as the Paused
				// state broadcast would.
				if ((this.activity.audioService != null)
						&& (this.activity.isPlayingThisPlaylist())
						&& (this.activity.audioService.getState() == PlayerState.Paused))
					if (this.activity.progressTicker != null)
						this.activity.progressTicker.start();
			}
		} else if ("com.mivorio.dev315366.app339320.Radio56890.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			this.activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app339320.Radio56890.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			if ((this.activity.audioService != null)
					&& ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService
							.getPlaylist().matches(this.activity.playlist))))
				updateAudioService = true;
			RepeatMode rmode = RepeatMode.OFF;
			PlaylistMode pmode = this.activity.getPlaylistMode();
			Playlist newPlaylist = Radio56890_PlaylistManager
					.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(rmode);
				this.activity.playlist.setPlaylistMode(pmode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				if (updateAudioService) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.notifyPlaylistChanged();
				}
			}
			// Runs even when the manager has no playlist, so the progress indicator does not stay
			// up after an expansion.
			this.activity.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app339320.Radio56890.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.mivorio.dev315366.app339320.Radio56890.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String status = paramIntent
					.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on a name that is not a PlaylistStatus; only ERROR_EXPANDING has
				// any effect.
				PlaylistStatus statusValue = PlaylistStatus
						.valueOf(status);
				switch (statusValue) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
