/*
 * Installs the playlist that the playlist manager reports into the activity and, when the flag
 * below allows it, into the audio service as well. A loaded or expanded playlist gets repeat mode
 * OFF and the activity's playlist mode, is synced to the player and is shown in the list. A load
 * also saves the playlist, while an expansion hides the refresh spinner instead. A failed load
 * starts an expansion, and an expansion error only hides the spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager.
 */
public class Radio56916$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio56916 radio;

	/**
	 * @param radio
	 */
	public Radio56916$PlaylistManagerReceiver(Radio56916 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean loadedWasPlaying = true;
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339320.Radio56916.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Because && binds tighter than ||, the flag turns false when there is no service, or
			// when the service holds a playlist that does not match the activity's. A service with
			// a null playlist keeps the flag true.
			if (radio.audioService == null || radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().matches(radio.playlist))
			{
				loadedWasPlaying = false;
			}

			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaylistMode();
			Playlist currentPlaylist = Radio56916_PlaylistManager.getCurrentPlaylist();

			if (currentPlaylist != null)
			{
				radio.playlist = currentPlaylist;
				radio.playlist.setRepeatMode(repeat);
				radio.playlist.setPlaylistMode(mode);
				radio.syncPlayerPlaylist(radio.playlist);

				// Update the UI
				radio.updateListView(radio.getListView());

				// Save the loaded playlist
				radio.savePlaylist();

				if (loadedWasPlaying)
				{
					// Only reached with a non-null service, because a null service has already
					// cleared the flag in the check above.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.release();
				}

				radio.updateNowPlaying();

				if (radio.audioService != null && radio.isPlayingPlaylist()
						&& radio.audioService.getPlayerState() == PlayerState.Paused)
				{
					radio.startTimeBlink();
				}
			}
		}
		else if ("com.mivorio.dev315366.app339320.Radio56916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56916.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			if (radio.audioService == null || radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().matches(radio.playlist))
			{
				loadedWasPlaying = false;
			}

			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaylistMode();
			Playlist currentPlaylist = Radio56916_PlaylistManager.getCurrentPlaylist();

			if (currentPlaylist != null)
			{
				radio.playlist = currentPlaylist;
				radio.playlist.setRepeatMode(repeat);
				radio.playlist.setPlaylistMode(mode);
				radio.syncPlayerPlaylist(radio.playlist);

				// Update the UI
				radio.updateListView(radio.getListView());

				if (loadedWasPlaying)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.release();
				}
			}

			radio.hideRefreshProgress();
		}
		else if (!"com.mivorio.dev315366.app339320.Radio56916.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev315366.app339320.Radio56916.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// Check what type of error occurred
			String statusValue = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (statusValue != null)
			{
				// Enum.valueOf throws IllegalArgumentException for a status name that matches no
				// constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
				switch (status)
				{
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
