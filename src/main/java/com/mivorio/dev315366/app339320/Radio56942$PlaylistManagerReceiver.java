/*
 * Applies playlist manager results to Radio56942. On LOADED or EXPANDED it takes the playlist that
 * the manager publishes through its static getCurrentPlaylist, sets repeat to OFF, keeps the
 * activity's playlist mode, attaches the playlist to the audio service and redraws the list.
 * LOADED also saves the playlist and updates playback, while EXPANDED hides the refresh spinner.
 * NOT_LOADED falls back to expanding from resources, and an ERROR_EXPANDING status also stops the
 * spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56942$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio56942 activity;

	public Radio56942$PlaylistManagerReceiver(Radio56942 activity) {
	    super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String s;
		if ("com.mivorio.dev315366.app339320.Radio56942.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean setServicePlaylist;
			// Decided before the playlist field is replaced: the service gets the new playlist
			// only when it has none or holds one matching the old field, and a null service means
			// no handover.
			if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().matches(activity.playlist)))) setServicePlaylist = false;
			else setServicePlaylist = true;

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist pendingPlaylist = Radio56942_PlaylistManager.getCurrentPlaylist();
			// A null published playlist leaves the activity unchanged.
			if (pendingPlaylist != null) {
				activity.playlist = pendingPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.attachPlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				// Only the LOADED path saves the playlist and updates playback; EXPANDED skips
				// both.
				activity.savePlaylist();

				if (setServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.updatePlayback();
				// A paused playlist makes the time blink, because stopTicker starts the blink.
				if ((activity.audioService != null) && (activity.isPlayingHere()) && (activity.audioService.getPlayerState() == PlayerState.Paused))
					activity.stopTicker();
			}
		} else if ("com.mivorio.dev315366.app339320.Radio56942.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			activity.expandPlaylist();
		else if ("com.mivorio.dev315366.app339320.Radio56942.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean setServicePlaylist;
			if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().matches(activity.playlist)))) setServicePlaylist = false;
			else setServicePlaylist = true;

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist pendingPlaylist = Radio56942_PlaylistManager.getCurrentPlaylist();
			if (pendingPlaylist != null) {
				activity.playlist = pendingPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.attachPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (setServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// The spinner started by expandPlaylist is hidden even when no playlist was published.
			activity.hideRefresh();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56942.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev315366.app339320.Radio56942.PlaylistManager.broadcast.ERROR".equals(action)) {
			s = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			PlaylistStatus playlistStatus;
			if (s != null) {
			    // valueOf throws for an unknown status name; statuses other than ERROR_EXPANDING
			    // are ignored.
			    playlistStatus = PlaylistStatus.valueOf(s);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideRefresh();
						break;
				}
			}
		}
	}
}
