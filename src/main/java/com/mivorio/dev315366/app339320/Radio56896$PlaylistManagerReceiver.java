/*
 * Applies the playlist manager service's results to the radio list activity. Loaded and expanded
 * broadcasts adopt the manager's current playlist with repeat off and the activity's shuffle mode,
 * carry the service's track over with syncServicePlaylist, redraw the list and, when needed, hand
 * the new playlist to the service. A not-loaded broadcast starts an expansion, and an expansion
 * result or an ERROR_EXPANDING status hides the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56896$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio56896 owner;

	public Radio56896$PlaylistManagerReceiver(Radio56896 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context,
			Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Computed before owner.playlist is replaced, so it asks whether the service has no
			// playlist or holds the one about to be dropped; only then is the service switched to
			// the new list.
			boolean rebuild = (owner.audioService != null)
					&& ( (owner.audioService.getPlaylist() == null)
							|| owner.audioService.getPlaylist().
											containsPlaylist(owner.
													playlist));

			// Read while the old playlist is still set, so getPlaylistMode returns the previous
			// shuffle mode and the new list keeps it.
			PlaylistMode mode = owner.getPlaylistMode();

			Playlist playlist =
					Radio56896_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				owner.playlist = playlist;
				owner.playlist.setRepeatMode(RepeatMode.OFF);
				owner.playlist.setMode(mode);
				owner.syncServicePlaylist(owner.playlist);
				owner.updateList(owner.getListView());
				// Only the loaded branch saves here; the expand request itself asks the manager to
				// save after expanding.
				owner.savePlaylist();

				if (rebuild) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refreshPlaylist();
				}

				owner.updatePlaybackUi();

				if ((owner.audioService != null) &&
						(owner.isServicePlayingPlaylist()) &&
						(owner.audioService.getState() ==
								PlayerState.Paused)) {
					if (owner.progressTicker != null) {
						owner.progressTicker.startBlinking();
					}
				}
			}
		} else if ("com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".
				equals(action)) {
			// When no saved playlist can be loaded, it is rebuilt from resources, which also
			// starts the refresh spinner.
			owner.expandPlaylist();
		} else if ("com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.PLAYLIST_EXPANDED".
				equals(action)) {

			boolean rebuild = (owner.audioService != null)
					&& ( (owner.audioService.getPlaylist() == null)
							|| owner.audioService.getPlaylist().
											containsPlaylist(owner.
													playlist));

			PlaylistMode mode = owner.getPlaylistMode();

			Playlist playlist =
					Radio56896_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				owner.playlist = playlist;
				owner.playlist.setRepeatMode(RepeatMode.OFF);
				owner.playlist.setMode(mode);
				owner.syncServicePlaylist(owner.playlist);
				owner.updateList(owner.getListView());

				if (rebuild) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refreshPlaylist();
				}
			}

			owner.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.PLAYLIST_SAVED".
				equals(action)) {

		} else if ("com.mivorio.dev315366.app339320.Radio56896.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString =
					intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusString);
				} catch (IllegalArgumentException ex) {
					return;
				}
				switch (status) {
					case ERROR_EXPANDING:

						owner.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
