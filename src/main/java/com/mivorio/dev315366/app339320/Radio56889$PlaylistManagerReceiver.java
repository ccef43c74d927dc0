/*
 * Installs the playlist manager's results into the Radio56889 activity and the audio service. A
 * loaded or expanded list always gets repeat OFF and the activity's current shuffle mode. The list
 * is then synced to the service and the rows are rebuilt. If the service had no list, or was on
 * the activity's old list, it is switched to the new one. A failed load starts an expansion, and a
 * finished or failed expansion hides the refresh spinner. The playlist itself comes from the
 * manager's static current playlist, not from the intent.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56889$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio56889 radio;

	public Radio56889$PlaylistManagerReceiver(Radio56889 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if ("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This must be computed before radio.playlist is replaced. It is true when the service
			// is bound and either has no playlist or has one matching the activity's old list.
			boolean isPlayingFromOldList = radio.audioService != null && (
					radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			
			// A null result leaves the activity's playlist, list and spinner state unchanged.
			Playlist loadedPlaylist = Radio56889_PlaylistManager.getCurrentPlaylist();
			
			if (loadedPlaylist != null)
			{
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				
				radio.syncServicePlaylist(radio.playlist);
				
				radio.refreshList(radio.getListView());
				
				// Only a load saves from here. The expanded branch does not, because
				// expandPlaylist already asks the manager to save after expanding.
				radio.savePlaylist();
				
				if (isPlayingFromOldList)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}

				radio.refreshPlaybackUi();
				
				// Restarts the time blink when the service is paused on this list, as a Paused
				// state broadcast would.
				if (radio.audioService != null && radio.isPlayingFromThisList() && radio.audioService.getPlayerState() == PlayerState.Paused)
				{
					radio.startProgressBlink();
				}
			}
		}
		else if ("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A load that produced nothing falls back to rebuilding the list from the track
			// resources.
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean isPlayingFromOldList = (radio.audioService != null) && (
					radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			
			Playlist expandedPlaylist = Radio56889_PlaylistManager.getCurrentPlaylist();
			
			if (expandedPlaylist != null)
			{
				radio.playlist = expandedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				
				radio.syncServicePlaylist(radio.playlist);
				
				radio.refreshList(radio.getListView());
				
				if (isPlayingFromOldList)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}
			}
			
			// The spinner is hidden even when the manager's current playlist is null.
			radio.hideRefreshProgress();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Saving needs no handling here.
		}
		else if ("com.mivorio.dev315366.app339320.Radio56889.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			
			if (statusString != null)
			{
				// valueOf throws on a STATUS name that is not a PlaylistStatus constant. Only
				// ERROR_EXPANDING is acted on.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				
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
