/*
 * Reacts to the playlist manager service's broadcasts for the radio activity, which registers it
 * in onStart and unregisters it in onStop. On a load or an expansion, the new playlist is read
 * from the manager's static current-playlist slot, not from the intent. It then becomes the
 * activity's playlist, is synced with the audio service and is shown in the list. A not-loaded
 * result starts an expansion, and an expansion error only hides the refresh indicator.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56938$PlaylistManagerReceiver extends
	BroadcastReceiver {
	final Radio56938 radio;

	public Radio56938$PlaylistManagerReceiver(
		Radio56938 radio) {
		super();
		this.radio = radio;
	}

	/**
	 * Turns the STATUS extra into a PlaylistStatus by enum name. A missing or unknown name gives
	 * null, so the error branch does nothing.
	 */
	private static PlaylistStatus parseStatus(String statusName) {
		if (statusName == null) {
			return null;
		}
		try {
			return PlaylistStatus.valueOf(statusName);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(
		Context context,
		Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.PLAYLIST_LOADED"
			.equals(action)) {
			// Hand the new playlist to the service only if it is idle
			// or playing the one we know about.
			boolean syncPlaylist = radio.audioService != null
				&& (radio.audioService.getPlaylist() == null
				|| radio.audioService.getPlaylist().isSamePlaylist(
					radio.playlist));
			// syncPlaylist was computed from the previous radio.playlist, before it is replaced
			// below. So the service is switched only when it had no playlist or held the one this
			// activity was showing.
			Playlist loadedPlaylist = null;
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist storedPlaylist = Radio56938_PlaylistManager.getCurrentPlaylist();
			loadedPlaylist = storedPlaylist;
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				// Every load forces repeat to OFF, while the shuffle or sequential mode carries
				// over from the activity's playlist, else the service, else SEQUENTIAL.
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				// Copies the service's current index and player state into the new playlist before
				// the list is redrawn and the playlist is handed back to the manager for saving.
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				radio.savePlaylist();

				// Placing the playlist in the service and resetting its state depends on the check
				// made before the swap.
				if (syncPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.resetState();
				}

				radio.updateNowPlaying();
				// Restarts the ticker for a service that is paused on this playlist, as the Paused
				// state broadcast does.
				if (radio.audioService != null && radio.isServicePlayingPlaylist()) {
					if (radio.audioService.getPlayerState() == PlayerState.Paused) {
						radio.startTicker();
					}
				}
			}
		} else if ("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
			.equals(action)) {
			// Create the playlist.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
			.equals(action)) {
			// As in the loaded branch, the comparison uses the playlist the activity held before
			// the expansion result replaces it; unlike that branch, nothing is saved here.
			boolean syncPlaylist = radio.audioService != null
				&& (radio.audioService.getPlaylist() == null
				|| radio.audioService.getPlaylist().isSamePlaylist(
					radio.playlist));
			Playlist targetPlaylist = null;
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist expandedPlaylist = Radio56938_PlaylistManager.getCurrentPlaylist();
			targetPlaylist = expandedPlaylist;
			if (targetPlaylist != null) {
				radio.playlist = targetPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());

				// Set up player to handle new
				// playlist.
				if (syncPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.resetState();
				}
			}

			// Runs even when the manager stored no playlist, so the progress shown by
			// expandPlaylist is cleared either way.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.PLAYLIST_SAVED"
			.equals(action)) {
			// Nothing.
		} else if ("com.mivorio.dev315366.app339320.Radio56938.PlaylistManager.broadcast.ERROR"
			.equals(action)) {
			String statusName = intent
				.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			// Of all statuses, only ERROR_EXPANDING has an effect, hiding the refresh progress
			// that expandPlaylist started.
			PlaylistStatus status = parseStatus(statusName);
			if (status != null) {
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
