/*
 * Handles the binding to the audio service for Radio56895. On connect it stores the service, marks
 * it bound, refreshes progress, and reconciles the activity's playlist with the one the service
 * holds. On disconnect it only clears the bound flag and leaves the audioService reference in
 * place.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9 implements ServiceConnection {

	final Radio56895 radio;

	AudioServiceConnection9(Radio56895 paramRadio56895) {
		radio = paramRadio56895;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder)service).getService();
		radio.serviceBound = true;
		Playlist.refreshState();
		radio.updateProgress();
		// When the service is playing this activity's playlist but is paused, the progress ticker
		// is started.
		if(radio.audioService != null && radio.isServicePlayingPlaylist()) {
			PlayerState state = radio.audioService.getState();
			if(state == PlayerState.Paused)
				radio.progressTicker.start();
		}
		if(radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A service holding no playlist, or an empty one, takes the activity's playlist and
			// prepares it.
			if(servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.preparePlaylist();
				radio.audioService.setRepeatMode(Radio56895.getPlaybackListener());
			} else if(radio.playlist.hasSameItems(servicePlaylist)) {
				// adopt the playlist the service is already holding
				radio.playlist = servicePlaylist;
				radio.audioService.preparePlaylist();
				radio.audioService.setRepeatMode(Radio56895.getPlaybackListener());
				Radio56895.getPlaybackListener();
				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if(adapter != null)
					adapter.setPlaylist(servicePlaylist);
			}
			Radio56895.getPlaybackListener();
			// With pendingRefresh set, track 0 is played once and the flag cleared, so a later
			// reconnect does not play it again; this runs only when both the playlist and the
			// service exist.
			if(radio.pendingRefresh) {
				radio.playTrack(0);
				radio.pendingRefresh = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.serviceBound = false;
	}
}
