package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binding to the playback service. On connect it syncs UI, paused state and the playlist between
 * this screen and the service.
 */
final class Radio56932PlaylistConnection implements ServiceConnection {
	final Radio56932 radio;

	Radio56932PlaylistConnection(Radio56932 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.radio.bound = true;

		this.radio.updatePlaybackUi();

		// Check the state of playback
		if (this.radio.audioService != null && this.radio.isPlayingPlaylist()) {
			// Only a paused service playing this playlist starts the time blink. Playing or stopped
			// states are left alone.
			if (this.radio.audioService.getState() == PlayerState.Paused) {
				this.radio.progressTimer.start();
			}
		}

		// Adopt the service's playlist when it matches this one
		if (this.radio.playlist != null && this.radio.audioService != null) {
			final Playlist activePlaylist = this.radio.audioService.getPlaylist();
			// A non-empty service playlist is adopted only if it matches. A non-matching one stays
			// with the service untouched.
			if (activePlaylist != null && activePlaylist.size() != 0) {
				if (this.radio.playlist.matches(activePlaylist)) {
					// Switches to the service's instance so both share one playlist object.
					this.radio.playlist = activePlaylist;
					this.radio.audioService.refreshPlaylist();
					this.radio.audioService.setAutoplay(false);
					final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(activePlaylist);
					}
				}
			} else {
				// Service has no playlist or an empty one: hand it this one
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.refreshPlaylist();
				this.radio.audioService.setAutoplay(false);
			}

			// Check if active playlist needs to be refreshed
			if (this.radio.pendingSync) {
				this.radio.playTrack(0);
				this.radio.pendingSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared. audioService keeps its stale reference.
		this.radio.bound = false;
	}
}
