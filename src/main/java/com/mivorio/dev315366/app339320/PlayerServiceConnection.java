/*
 * On binding to the audio service, stores it in Radio56911, refreshes the playback UI and
 * reconciles the playlists. An empty service adopts the activity's playlist. A matching service
 * playlist replaces the activity's copy and is passed to the list adapter. Auto play is switched
 * off in both cases. Disconnecting only clears serviceBound and leaves audioService set.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
	final Radio56911 radio;
	PlayerServiceConnection(Radio56911 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = ((ServiceBinder<AudioService>)service).getService();
		radio.serviceBound = true;

		radio.updatePlaybackUi();

		// A paused service on this activity's playlist blinks the elapsed time.
		if (radio.audioService != null && (radio.isPlaybackActive() && radio.audioService.getPlayerState() == PlayerState.Paused)) {
			radio.startProgressTicker();
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A null service playlist and a zero-count one are treated alike, and the activity's
			// own list is handed over.
			if (servicePlaylist == null || servicePlaylist.getCount() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoPlay(false);
			} else if (radio.playlist.matches(servicePlaylist)) {
				// After this assignment the activity and the service refer to the same playlist
				// object.
				radio.playlist = servicePlaylist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoPlay(false);

				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if (adapter != null) adapter.updatePlaylist(servicePlaylist);
			}

			// pendingPlaylistSync forces a fresh list adapter once a service exists; this method
			// does not clear it.
			if (radio.pendingPlaylistSync) {
				radio.refreshListAdapter(radio.getListView());
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
