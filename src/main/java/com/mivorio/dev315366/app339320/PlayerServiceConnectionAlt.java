package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this radio activity to the player service and reconciles the activity's playlist with the
 * service's.
 */
final class PlayerServiceConnectionAlt implements ServiceConnection {
	final Radio56938 radio;

	PlayerServiceConnectionAlt(Radio56938 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder)service).getService(); // Cast to our service implementation
		radio.serviceBound = true;
		radio.updateNowPlaying();
		// If the service is already paused and the activity is active...
		if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
			// ... then update the UI to show the paused state.
			radio.startTicker();
		}
		if (radio.playlist != null && radio.audioService != null) {
			boolean loadPlaylist = true;
			final Playlist playlist = radio.audioService.getPlaylist();
			if (playlist == null || playlist.size() == 0) {
				// The service has an empty playlist, so hand it ours
				radio.audioService.setPlaylist(radio.playlist);
			} else {
				// A non-empty service playlist is kept; if it does not match, no queue is loaded
				// here.
				loadPlaylist = false;
				// The service already has a playlist; check whether it matches ours
				final boolean matched = radio.playlist.matches(playlist);

				if (matched) {
					// Take over the service's playlist
					radio.playlist = playlist;
					radio.audioService.loadQueue();
					radio.audioService.setAutoResume(false);

					final PlaylistAdapter currAdapter = (PlaylistAdapter)radio.getListAdapter();
					// Show the service's playlist in the list
					if (currAdapter != null) currAdapter.setPlaylist(playlist);
				}
			}

			// If the service had no playlist, load the queue now
			if (loadPlaylist) {
				// Reached only after our playlist was handed to an empty service.
				radio.audioService.loadQueue();
				radio.audioService.setAutoResume(false);
			}

			if (radio.needsPlaybackSync) {
				radio.playTrack(0);
				radio.needsPlaybackSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// Only the flag changes; audioService still holds the old reference.
		radio.serviceBound = false;
	}
}
