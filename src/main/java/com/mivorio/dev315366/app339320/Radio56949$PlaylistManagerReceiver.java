/*
 * Reacts to the playlist manager's broadcasts for Radio56949. A loaded or expanded playlist is
 * installed on the activity, reconciled with the audio service and shown in the list. A failed
 * load triggers an expansion. An expansion error only hides the refresh spinner. The new playlist
 * comes from the manager's static getter, not from the intent.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56949$PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio56949 radio;

		public Radio56949$PlaylistManagerReceiver(Radio56949 activity) {
			this.radio = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before radio.playlist is replaced, because it compares the service's
                // playlist with the old one. It is true when the service has no playlist or holds
                // the one being replaced.
                boolean mustRestart = radio.audioService != null &&
                        (radio.audioService.getPlaylist() == null ||
                                radio.audioService.getPlaylist().isSameAs(radio.playlist));

				// Repeat is reset to OFF on every reload, while shuffle keeps the activity's
				// current mode.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
				
				Playlist newPlaylist = Radio56949_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					radio.playlist = newPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);

					// Must run after radio.playlist is assigned. syncServicePlaylist compares the
					// service's list with that field and copies the current track onto the new
					// list.
					radio.syncServicePlaylist(radio.playlist);

					radio.updateList(radio.getListView());
					// Only the loaded path saves here. The expand request already asks the manager
					// to save after expanding.
					radio.savePlaylist();

                    if (mustRestart) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.persistPlaylist();
                    }

                    radio.updateControls();
					if (radio.audioService != null) {
						// The paused time blink is restored, because the list and controls were
						// just rebuilt.
						if (radio.isCurrentPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused) {
                            if (radio.progressTicker != null) {
                                radio.progressTicker.startBlinking();
                            }
						}
					}
				}
			}
			else if ("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A playlist that could not be loaded is rebuilt by expansion, which later arrives
				// here as PLAYLIST_EXPANDED.
				radio.expandPlaylist();
			}
			else if ("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean mustRestart = radio.audioService != null &&
                        (radio.audioService.getPlaylist() == null ||
                                radio.audioService.getPlaylist().isSameAs(radio.playlist));

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = radio.getPlaylistMode();

                Playlist newPlaylist = Radio56949_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    radio.playlist = newPlaylist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);

                    radio.syncServicePlaylist(radio.playlist);

                    radio.updateList(radio.getListView());

                    if (mustRestart) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.persistPlaylist();
                    }
                }

				// The spinner is hidden even when the manager returned no playlist.
				radio.hideRefreshing();
			}
			else if ("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					// valueOf throws on an unknown status name. Of all the statuses, only
					// ERROR_EXPANDING has any effect.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status) {
						case ERROR_EXPANDING:
				            radio.hideRefreshing();
							break;
					}
				}
			}
		}
		
	}
