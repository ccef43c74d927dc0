/*
 * On binding to the audio service, stores it in Radio56912, refreshes the playback UI and syncs
 * the playlists. An empty service takes the activity's playlist. A matching service playlist
 * replaces the activity's copy and is passed to the adapter. Auto play is not changed here, and
 * disconnecting only clears serviceBound.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio56912PlayerConnection implements ServiceConnection {
	final Radio56912 radio;
	Radio56912PlayerConnection(Radio56912 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = ((ServiceBinder<AudioService>)service).getService();
		radio.serviceBound = true;

		radio.updatePlaybackUi();

		if (radio.audioService != null) {
			// A paused service on this activity's playlist blinks the elapsed time.
			if (radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused) {
				radio.startProgressTicker();
			}
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A null service playlist and a zero-count one are handled the same way.
			if (servicePlaylist == null || servicePlaylist.getCount() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
			} else if (radio.playlist.matches(servicePlaylist)) {
				radio.playlist = servicePlaylist;
				radio.audioService.refreshPlaylist();

				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if (adapter != null) adapter.updatePlaylist(servicePlaylist);
			}

			// pendingPlaylistSync forces a fresh list adapter and is not reset by this method.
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
