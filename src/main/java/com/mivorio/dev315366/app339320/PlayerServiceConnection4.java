package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a radio activity to the player service and reconciles the activity's playlist with the one
 * the service already holds.
 */
final class PlayerServiceConnection4 implements ServiceConnection {
	final Radio56937 radio;

	PlayerServiceConnection4(Radio56937 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService, otherwise these casts throw
		// ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder)service).getService(); // Cast to our service implementation
		radio.serviceConnected = true;
		radio.updateNowPlaying();
		// If the service is already paused and the activity is active...
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
			// ... then update the UI to show the paused state.
			radio.pauseProgressTimer();
		}
		// Nothing is reconciled when the activity has no playlist of its own.
		if (radio.playlist != null && radio.audioService != null) {
			boolean loadPlaylist = true;
			final Playlist playlist = radio.audioService.getPlaylist();
			if (playlist == null || playlist.size() == 0) {
				// The service has an empty playlist, so hand it ours
				radio.audioService.setPlaylist(radio.playlist);
			} else {
				// A non-empty service playlist is never replaced here; when it does not match
				// ours, both sides keep their own lists and no queue is loaded.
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
				// Reached only when our playlist was just handed to an empty service.
				radio.audioService.loadQueue();
				radio.audioService.setAutoResume(false);
			}

			// Track 0 is started once, only when the activity asked for it before binding.
			if (radio.pendingRestore) {
				radio.playTrack(0);
				radio.pendingRestore = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// Only the flag is cleared; audioService keeps its last reference, so readers must check
		// serviceConnected too.
		radio.serviceConnected = false;
	}
}
