/*
 * Receives broadcasts from the playlist manager service and installs the resulting playlist into
 * the owning Radio56887 activity. After a load or an expansion, the manager's shared current
 * playlist is given the default repeat mode and the activity's playlist mode, synced into the
 * audio service and shown in the list. A load also saves the list and refreshes the playback
 * controls. A failed load starts an expansion, and the refresh spinner is hidden when an expansion
 * finishes or fails while expanding.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56887$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio56887 radio;

	public Radio56887$PlaylistManagerReceiver(Radio56887 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.mivorio.dev315366.app339320.Radio56887.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// refresh is computed before the activity's playlist is replaced, so it compares the
			// service with the old list: it is true when the service has no playlist or is playing
			// this one.
			boolean refresh = false;
			if (this.radio.audioService != null) {
				final Playlist audioPl = this.radio.audioService.getPlaylist();						
				refresh = audioPl == null || audioPl.matches(this.radio.playlist);
			}

			final RepeatMode repeat = Radio56887.defaultRepeatMode();
			final PlaylistMode playlistMode = this.radio.getPlaylistMode();
			// The manager keeps the playlist in a shared static slot; a null result leaves the
			// activity's list and the service untouched.
			final Playlist pl = Radio56887_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				this.radio.playlist = pl;
				this.radio.playlist.setRepeatMode(repeat);
				this.radio.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist may move the new list's current index to the track the
				// service is on before handing the list to the service.
				Radio56887.syncServicePlaylist(this.radio, this.radio.playlist);
				Radio56887.refreshListFor(this.radio, this.radio.getListView());
				this.radio.savePlaylist();
				// refresh can only be true when audioService was non-null at the top of this
				// branch.
				if (refresh) {
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.update();
				}
				Radio56887.isSeekEnabled();
				Radio56887.isTimeDisplayEnabled();
				this.radio.refreshPlaybackUi();
				// A paused player on this playlist gets its progress ticker restarted, as in the
				// Paused case of the audio receiver.
				if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
					Radio56887.startProgressTicker(this.radio);
				}
				Radio56887.isCacheEnabled();
			}
		}
		else if ("com.mivorio.dev315366.app339320.Radio56887.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to rebuilding the playlist from resources through
			// expandPlaylist, which also shows the refresh spinner.
			this.radio.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56887.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean refresh = false;
			if (this.radio.audioService != null) {
				final Playlist audioPl = this.radio.audioService.getPlaylist();						
				refresh = audioPl == null || audioPl.matches(this.radio.playlist);
			}

			Radio56887 parent = this.radio;
			
			final RepeatMode repeat = Radio56887.defaultRepeatMode();
			final PlaylistMode playlistMode = this.radio.getPlaylistMode(); 
			final Playlist pl = Radio56887_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {									
				parent.playlist = pl;
				parent.playlist.setRepeatMode(repeat);
				parent.playlist.setPlaylistMode(playlistMode);
				Radio56887.syncServicePlaylist(parent, parent.playlist);
				// No savePlaylist call is needed here, because expandPlaylist asked the manager to
				// save after expanding.
				Radio56887.refreshListFor(parent, this.radio.getListView());
				if (refresh) {
					parent.audioService.setPlaylist(parent.playlist);
					parent.audioService.update();
				}
				Radio56887.isCacheEnabled();
			}
			// The spinner is hidden even when no playlist came back.
			parent.hideRefreshProgress();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56887.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do once the playlist is saved
		}
		else if ("com.mivorio.dev315366.app339320.Radio56887.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws if the status names no PlaylistStatus. Only ERROR_EXPANDING hides
				// the spinner; other errors leave it running.
				switch (PlaylistStatus.valueOf(status)) {
					case ERROR_EXPANDING: this.radio.hideRefreshProgress(); break;
					default: break;
				}
			}
		}
	}
}
