package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, adopts the audio service and lines its playlist up with the one this screen shows.
 */
final class AudioConnection56917 implements ServiceConnection {
	final Radio56917 radio;

	AudioConnection56917(Radio56917 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder whose service is an AudioService, or this cast
		// throws.
		radio.audioService = ((ServiceBinder<AudioService>) service).getService();
		radio.serviceBound = true;
		// The UI is updated as soon as the service is known, before the playlists are lined up.
		radio.updatePlaybackUi();

		// A service paused on this screen's playlist blinks the elapsed time.
		if (radio.audioService != null && radio.isPlayingPlaylist()
				&& radio.audioService.getState() == PlayerState.Paused) {
			radio.progressTimer.pause();
		}

		// With no playlist on this screen nothing is lined up, and the pending restore does not
		// run.
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// An empty service takes this screen's playlist; one that holds this screen's playlist
			// is adopted, with the list showing it.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reload();
			} else if (radio.playlist.differsFrom(servicePlaylist)) {
				// Reached only when differsFrom is true. Otherwise the screen keeps its own
				// playlist and the service is not reloaded.
				radio.playlist = servicePlaylist;
				radio.audioService.reload();
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// A restore that waited for the service runs now.
			if (radio.restorePending) {
				radio.refreshList(radio.getListView());
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its old reference.
		radio.serviceBound = false;
	}
}
