package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies manager results. LOADED and EXPANDED adopt the manager's playlist with repeat OFF and
 * the activity's mode. NOT_LOADED falls back to expanding, and only ERROR_EXPANDING hides the
 * spinner.
 */
public class Radio56898$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio56898 radio;
	
	public Radio56898$PlaylistManagerReceiver(Radio56898 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Is the audio service playing our playlist?
			boolean servicePlaysActivityList = false;
			// Must be computed before radio.playlist is replaced, because it compares against the
			// previous playlist. A service with no playlist counts as playing ours.
			if (this.radio.audioService != null)
			{
				if (this.radio.audioService.getPlaylist() == null ||
					this.radio.audioService.getPlaylist().isSame(this.radio.playlist))
				{
					// Either nothing or us
					servicePlaysActivityList = true;
				}			
			}
			
			// Set the playlist to the manager's loaded playlist
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode shuffleMode = this.radio.getPlaylistMode();
			
			Playlist loadedPlaylist = Radio56898_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null)
			{
				this.radio.playlist = loadedPlaylist;
				this.radio.playlist.setRepeatMode(repeatMode);
				this.radio.playlist.setPlaylistMode(shuffleMode);
				
				// Sync the positions of the UI's playlist and the audio service's playlist.
				this.radio.syncServicePlaylist(this.radio.playlist);
				
				// Update the display with the new order
				this.radio.updateList(this.radio.getListView());
				
				// Save the playlist
				this.radio.savePlaylist();
				
				// Update the audio service playlist
				if (servicePlaysActivityList)
				{
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.updatePlaylist();
				}
										
				// Refreshes the controls. If the service is paused on this playlist, the progress
				// timer is stopped.
				this.radio.updatePlayback();
				
				if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist())
				{
					PlayerState state = this.radio.audioService.getState();
					if (state == PlayerState.Paused)
					{
						if (this.radio.progressTimer != null)
						{
							this.radio.progressTimer.startBlinking();
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Call the expand method
			this.radio.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Is the audio service playing our playlist?
			boolean servicePlaysActivityList = false;
			if (this.radio.audioService != null)
			{
				if (this.radio.audioService.getPlaylist() == null ||
					this.radio.audioService.getPlaylist().isSame(this.radio.playlist))
				{
					// Either nothing or us
					servicePlaysActivityList = true;
				}			
			}
			
			// Set the playlist to the manager's loaded playlist
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode shuffleMode = this.radio.getPlaylistMode();
			
			Playlist loadedPlaylist = Radio56898_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null)
			{
				// No save follows here, because expansion was requested with save-after-expanding.
				this.radio.playlist = loadedPlaylist;
				this.radio.playlist.setRepeatMode(repeatMode);
				this.radio.playlist.setPlaylistMode(shuffleMode);
				
				// Sync the positions of the UI's playlist and the audio service's playlist.
				this.radio.syncServicePlaylist(this.radio.playlist);
				
				// Update the display with the new order
				this.radio.updateList(this.radio.getListView());
							
				// Update the audio service playlist
				if (servicePlaysActivityList)
				{
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.updatePlaylist();
				}
			}
			// Runs even when no playlist came back, so the spinner always stops.
			this.radio.hideRefreshProgress();
		}
		else if ("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do
		}
		else if ("com.mivorio.dev315366.app339320.Radio56898.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusText = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (statusText != null)
			{
				// valueOf throws if the status is not a PlaylistStatus name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status)
				{
				case ERROR_EXPANDING:
					this.radio.hideRefreshProgress();
					break;
					
				default:
					break;
				}
			}
		}
	}
}
