/*
 * Handles the playlist manager's broadcasts for the Radio56940 activity. A loaded or expanded
 * playlist is fetched from the manager's static current slot, given repeat OFF and the activity's
 * current shuffle mode, handed to the audio service and shown in the list. A failed load starts an
 * expansion instead, and any reply to an expansion clears the refresh progress indicator.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56940$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio56940 activity;

	public Radio56940$PlaylistManagerReceiver(Radio56940 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced, so it compares the service's
			// playlist with the old one; a service without a playlist counts as the same, and no
			// service counts as different.
			boolean samePlaylist = activity.audioService != null
					&& ((activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			final RepeatMode repeatMode = RepeatMode.OFF;
			// Read while the old playlist is still in place, so its shuffle setting carries over
			// to the new one.
			final PlaylistMode mode = activity.getPlaylistMode();
			final Playlist playlist = Radio56940_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setMode(mode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());

				// Only the loaded path saves here; the expand request already asks the manager to
				// save after expanding.
				activity.savePlaylist();
				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reload();
				}

				activity.updateNowPlaying();
				// updateNowPlaying does not start the blink, so a paused service on this playlist
				// has it restarted here.
				if ((activity.audioService != null)
                        && activity.isPlayingThisPlaylist()
                        && (activity.audioService.getState() == PlayerState.Paused)) {
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
				}
			}
		} else if ("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // The outcome of the expansion comes back to this receiver as PLAYLIST_EXPANDED or
            // ERROR.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean samePlaylist = activity.audioService != null
					&& ((activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode mode = activity.getPlaylistMode();
			final Playlist playlist = Radio56940_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setMode(mode);

				activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reload();
                }
			}
			// Runs even when no playlist came back, so the progress indicator does not stay up
			// after an expansion reply.
			activity.hideProgressAction();
		} else if ("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Don't need to do anything.
		} else if ("com.mivorio.dev315366.app339320.Radio56940.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws for a status name it does not know; only ERROR_EXPANDING needs
				// handling, to drop the progress indicator.
				final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
