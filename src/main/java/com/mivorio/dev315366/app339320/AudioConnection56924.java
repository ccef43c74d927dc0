package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the bound AudioService into Radio56924: the service keeps its playlist when it holds this
 * one, else it gets the activity's; a deferred start then plays the first track.
 */
final class AudioConnection56924 implements ServiceConnection {
	private final Radio56924 radio;

	AudioConnection56924(Radio56924 radio) {
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder holding an AudioService, or the cast throws.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		// A paused session of this playlist blinks its time.
		if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
			radio.pauseProgressTimer();
		}
		if (radio.playlist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// The service's playlist is adopted only when it is this one.
				if (radio.playlist.matches(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.refresh();
					// Both paths refresh the service and turn auto-resume off.
					radio.audioService.setAutoResume(false);
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setAutoResume(false);
			}
			// Track 0 starts only once the service holds a playlist. The flag is cleared so a
			// later reconnection does not start it again.
			if (radio.needsListRefresh) {
				radio.playTrack(0);
				radio.needsListRefresh = false;
			}
		}
	}

	public void onServiceDisconnected(ComponentName className) {
		// audioService is left set; only the flag marks the loss.
		radio.serviceBound = false;
	}
}
