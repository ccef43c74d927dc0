/*
 * Applies the results of the playlist manager service to a Radio56892 screen. For a loaded or
 * expanded playlist, the receiver takes the manager's static current playlist, sets repeat OFF and
 * the screen's playlist mode, syncs it with the player and shows it in the list. A failed load
 * starts an expansion instead. The expanded branch and the ERROR_EXPANDING status clear the
 * refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56892$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio56892 activity;
    
    public Radio56892$PlaylistManagerReceiver(Radio56892 activity)
    {
        this.activity = activity;
    }
    
	@Override
	public void onReceive(Context context, Intent intent)
    {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
			// This is decided before activity.playlist is replaced. The player is pointed at the
			// new list only if it has no playlist or already holds the screen's old one, so a
			// player busy with another playlist is left alone.
			boolean syncPlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Radio56892_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null)
            {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncPlaylistWithPlayer copies the player's current track index into the new list
				// before the adapter redraws it, so the highlighted row matches what is playing.
				Radio56892.syncPlaylistWithPlayer(activity, activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				// Only the loaded branch saves here; the expand request sent by expandPlaylist
				// asks the manager to save after expanding.
				activity.savePlaylist();
				if (syncPlayer)
                {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.updateNowPlaying();
				// updateNowPlaying does not touch the ticker, so for a paused player timeBlinker
				// is started here, matching the Paused broadcast handling.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused)
                {
					Radio56892.hideProgressTicker(activity);
				}
			}
		}
        else if ("com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
			// A failed load rebuilds the playlist from the resource arrays through an expand
			// request.
			activity.expandPlaylist();
		}
        else if ("com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
			boolean syncPlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expandedPlaylist = Radio56892_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null)
            {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio56892.syncPlaylistWithPlayer(activity, activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				if (syncPlayer)
                {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
            // This runs even when the manager returns no playlist, so the spinner does not stay up
            // after this broadcast.
            activity.hideRefreshProgress();
		}
        else if ("com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.broadcast.ERROR".equals(action))
        {
			String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (status != null)
            {
				PlaylistStatus semaphore;
				// An unknown status name ends handling. Among the known statuses, only
				// ERROR_EXPANDING clears the spinner.
				try
                {
					semaphore = PlaylistStatus.valueOf(status);
				}
                catch (IllegalArgumentException e)
                {
					return;
				}
				switch (semaphore)
                {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
    
}
