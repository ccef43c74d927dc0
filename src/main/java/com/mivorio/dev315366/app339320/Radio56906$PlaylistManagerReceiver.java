/*
 * Reacts to the playlist manager's broadcasts for the radio activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist and replaces the activity's
 * playlist, with repeat forced off and the activity's playlist mode applied. It is then synced to
 * the audio service and redrawn. The loaded branch also saves it and refreshes the now-playing
 * controls. A failed load asks the activity to expand the playlist again. A finished expansion, or
 * an expansion error, hides the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56906$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio56906 radio;

	public Radio56906$PlaylistManagerReceiver(Radio56906 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Measured before the playlist is replaced. It is true when the service is bound and
			// either has no playlist or holds one matching the old playlist, so the service is
			// handed the new one only if it was following this screen.
			boolean playlistInSync = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			
			// Load the playlist.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			
			Playlist tempList = Radio56906_PlaylistManager.getCurrentPlaylist();
			if (tempList != null)
			{
				// Nothing changes when the manager has no current playlist.
				radio.playlist = tempList;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
	
				// Sync changes to service.
				radio.syncServicePlaylist(radio.playlist);
	
				// Refresh our adapter and save the expanded playlist.
				radio.refreshList(radio.getListView());
				// savePlaylist publishes this same object as the manager's current playlist before
				// starting the save.
				radio.savePlaylist();
	
				// setPlaylist runs again after syncServicePlaylist, so the service ends up holding
				// this playlist even when the sync returned early.
				if (playlistInSync)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
	
				// Refresh now-playing UI
				radio.updateNowPlaying();
	
				// Restarts the blinking time display when the service is paused on this playlist.
				if (radio.audioService != null && radio.isPlayingThisPlaylist())
				{
					if (radio.audioService.getPlayerState() == PlayerState.Paused)
					{
						radio.startBlinking();
					}
				}
			}
		}
		else if ("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Cache entry is old or had an error, re-expand playlist.
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean playlistInSync = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));

			// Load the playlist.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist tempList = Radio56906_PlaylistManager.getCurrentPlaylist();
			if (tempList != null)
			{
				radio.playlist = tempList;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				// Sync changes to service.
				radio.syncServicePlaylist(radio.playlist);

				// Refresh our adapter.
				radio.refreshList(radio.getListView());

				if (playlistInSync)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}

			// Runs whether or not a playlist arrived, so the spinner started by expandPlaylist is
			// cleared in both cases.
			radio.hideRefreshing();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev315366.app339320.Radio56906.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				// Enum.valueOf throws if the status string is not a PlaylistStatus constant name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status)
				{
					case ERROR_EXPANDING:
						radio.hideRefreshing();
						break;

					default:
						break;
				}
			}
		}
	}
}
