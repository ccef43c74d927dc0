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
		// The binder is cast to ServiceBinder; a service returning another binder type would throw
		// here.
		radio.audioService = ((ServiceBinder<AudioService>)service).getService();
		radio.serviceBound = true;

		Radio56911.resetPlaybackViews();
		radio.updatePlaybackUi();

		// Playback that was active before the bind is resumed when the service reports Paused.
		if (radio.audioService != null && (radio.isPlaybackActive() && radio.audioService.getPlayerState() == PlayerState.Paused)) {
			radio.resumePlayback();
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A service with no playlist or an empty one takes the activity's playlist and current
			// index.
			if (servicePlaylist == null || servicePlaylist.getCount() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setCurrentTrackIndex(Radio56911.getCurrentTrackIndex());
			} else if (radio.playlist.matches(servicePlaylist)) {
				radio.playlist = servicePlaylist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setCurrentTrackIndex(Radio56911.getCurrentTrackIndex());
				Radio56911.getCurrentTrackIndex();

				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if (adapter != null) adapter.updatePlaylist(servicePlaylist);
			}
			Radio56911.getCurrentTrackIndex();

			// Pending playlist and track are restored only after the playlist handshake above.
			if (radio.pendingPlaylistSync) {
				Radio56911.restorePendingPlaylist(radio);
				Radio56911.restorePendingTrack(radio);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService still holds the old reference.
		radio.serviceBound = false;
	}
}
