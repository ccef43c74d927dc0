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
		// The cast assumes the player service returns a ServiceBinder.
		radio.audioService = ((ServiceBinder<AudioService>)service).getService();
		radio.serviceBound = true;

		Radio56912.resetPlaybackViews();
		radio.updatePlaybackUi();

		if (radio.audioService != null) {
			// A paused service resumes when this activity was playing its playlist.
			if (radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused) {
				Radio56912.resumePlayback(radio);
			}
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// An empty or missing service playlist gets the activity's playlist and current index.
			if (servicePlaylist == null || servicePlaylist.getCount() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setCurrentTrackIndex(Radio56912.getCurrentTrackIndex());
			} else if (radio.playlist.matches(servicePlaylist)) {
				radio.playlist = servicePlaylist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setCurrentTrackIndex(Radio56912.getCurrentTrackIndex());
				Radio56912.getCurrentTrackIndex();

				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if (adapter != null) adapter.updatePlaylist(servicePlaylist);
			}
			Radio56912.getCurrentTrackIndex();

			// Pending restore runs only after the playlist handshake.
			if (radio.pendingPlaylistSync) {
				Radio56912.restorePendingPlaylist(radio);
				Radio56912.restorePendingTrack(radio);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps the old reference.
		radio.serviceBound = false;
	}
}
