/*
 * Handles the playlist manager's broadcasts for the radio screen. After a load or an expansion it
 * takes the manager's current playlist, forces repeat off and reapplies the screen's playlist
 * mode. It then hands that playlist to the audio service and refreshes the list.
 * PLAYLIST_NOT_LOADED starts an expansion instead, and an expansion error only hides the progress
 * spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56894$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio56894 activity;

	public Radio56894$PlaylistManagerReceiver(Radio56894 parent)
	{
		activity = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		boolean isServicePlaylist = true;
		if ("com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Because && binds tighter than ||, the flag stays true only when the service is bound
			// and either has no playlist or holds the same one as the screen. The check runs
			// before the screen's playlist is replaced.
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
			{
				isServicePlaylist = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loaded = Radio56894_PlaylistManager.getCurrentPlaylist();
			if (loaded != null)
			{
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Make sure audio service uses our new playlist
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				// Only a load saves the playlist back; the expand request carries its own
				// save-after-expanding flag.
				activity.savePlaylist();
				// A true flag implies audioService is non-null, since a null service sets it false
				// above.
				if (isServicePlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updateState();
				}
				activity.refreshNowPlaying();
				if (activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused)
				{
					activity.startTimeBlinking();
				}
			}
		}
		else if ("com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// When no playlist was loaded, one is built by expansion instead.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
			{
				isServicePlaylist = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loaded = Radio56894_PlaylistManager.getCurrentPlaylist();
			if (loaded != null)
			{
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Make sure audio service uses our new playlist
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				if (isServicePlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updateState();
				}
			}
			// The spinner is hidden even when the manager has no current playlist.
			activity.hideExpandProgress();
		}
		else if (!"com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// Only ERROR reaches here, although PLAYLIST_SAVED is also registered. valueOf throws
			// on a status that is not a PlaylistStatus name.
			String statusStr = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (statusStr != null)
			{
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideExpandProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
