/*
 * Connects Radio56914 to the audio playback service. On connect it stores the service on the
 * activity, marks it connected, refreshes the playback UI, resumes a paused playlist, and then
 * matches the activity's playlist with the one the service holds. On disconnect only the connected
 * flag is cleared, and audioService keeps the last reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class AudioServiceConnection2 implements ServiceConnection {
	final Radio56914 radio;

	AudioServiceConnection2(Radio56914 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName component, IBinder binder) {
		ServiceBinder serviceBinder = ((ServiceBinder) binder);
		AudioService service = ((AudioService) serviceBinder.getService());

		radio.audioService = service;
		radio.serviceConnected = true;
		radio.updatePlaybackUi();

		// A resume happens only when a service is present, the activity is playing a playlist, and
		// the service reports PlayerState.Paused.
		if ((radio.audioService != null) && radio.isPlayingPlaylist() && (radio.audioService.getState() == PlayerState.Paused)) {
			Radio56914.resumeFromPause(radio);
		}

		if ((radio.playlist != null) && (radio.audioService != null)) {
			Playlist playlist = radio.audioService.getPlaylist();
			// If the service has no playlist, or an empty one, the activity's playlist is given to
			// the service and reloaded.
			if ((playlist == null) || (playlist.size() == 0)) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reload();
			} else if (radio.playlist.differsFrom(playlist)) {
				radio.playlist = playlist;
				radio.audioService.reload();

				ListAdapter adapter = radio.getListAdapter();
				PlaylistAdapter playlistAdapter = ((PlaylistAdapter) adapter);
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// This runs after the playlists are matched, so the list view is rebuilt from the
			// final playlist.
			if (radio.startPlaybackPending) {
				radio.updateListAdapter(radio.getListView());
			}
		}
	}

	public final void onServiceDisconnected(ComponentName component) {
		radio.serviceConnected = false;
	}
}
