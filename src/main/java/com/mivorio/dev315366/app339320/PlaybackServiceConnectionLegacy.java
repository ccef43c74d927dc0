/*
 * Binds Radio56931 to the playback service. On connect it stores the service, updates the playback
 * UI, starts progressTicker when the service is paused on this playlist, and syncs playlists. A
 * non-empty service playlist with the same source replaces the activity's, while an empty or
 * missing one is filled from the activity, and in both cases setSuspended(false) is called.
 */
package com.mivorio.dev315366.app339320;

final class PlaybackServiceConnectionLegacy implements android.content.ServiceConnection {
	final Radio56931 radio;

	PlaybackServiceConnectionLegacy(Radio56931 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(android.content.ComponentName className, android.os.IBinder service) {
		radio.audioService = (com.mivorio.dev315366.app339320.AudioService) ((com.mivorio.dev315366.app339320.ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.updatePlaybackUi();
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == com.mivorio.dev315366.app339320.PlayerState.Paused) {
			radio.progressTicker.start();
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (radio.playlist.hasSameSource(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.onPlaylistChanged();
					radio.audioService.setSuspended(false);
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.onPlaylistChanged();
				radio.audioService.setSuspended(false);
			}
			// Checked only after the playlist handoff, and only when both the playlist and the
			// service are present.
			if (radio.needsPlaylistSync) {
				radio.playTrackAt(0);
				radio.needsPlaylistSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(android.content.ComponentName className) {
		radio.serviceBound = false;
	}
}
