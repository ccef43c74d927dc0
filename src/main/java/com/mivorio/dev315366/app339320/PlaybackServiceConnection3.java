/*
 * Connects Radio56930 to the playback service and reconciles their playlists once bound. On
 * connect it stores the service, refreshes the now-playing display, and starts the progress ticker
 * if the service is paused on this playlist. If the service already holds a non-empty playlist
 * from the same source, the activity adopts it, and if the service has none, it receives the
 * activity's. Disconnect only clears the bound flag and leaves audioService set.
 */
package com.mivorio.dev315366.app339320;

final class PlaybackServiceConnection3 implements android.content.ServiceConnection {
	final Radio56930 radio;

	PlaybackServiceConnection3(Radio56930 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(android.content.ComponentName className, android.os.IBinder service) {
		radio.audioService = (com.mivorio.dev315366.app339320.AudioService) ((com.mivorio.dev315366.app339320.ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == com.mivorio.dev315366.app339320.PlayerState.Paused) {
			radio.startProgressTicker();
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// A non-empty service playlist from another source is left alone, and the activity
				// keeps its own.
				if (radio.playlist.hasSameSource(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.onPlaylistChanged();
					radio.audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.onPlaylistChanged();
				radio.audioService.setAutoPlay(false);
			}
			// A pending sync plays the first track only now that the service is bound.
			if (radio.needsSync) {
				radio.playTrack(0);
				radio.needsSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(android.content.ComponentName arg0) {
		radio.serviceBound = false;
	}
}
