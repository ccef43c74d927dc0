/*
 * Reacts to playlist manager broadcasts by swapping the loaded or expanded playlist into the
 * Radio56930 activity and keeping the audio service's copy in step. Before swapping, each handler
 * records whether the service was on the activity's playlist, or had no playlist at all, and hands
 * the new list to the service only in that case. A not-loaded broadcast starts an expansion, and
 * both a finished expansion and an expansion error hide the refresh spinner. The new playlist is
 * read from a static holder on Radio56930_PlaylistManager, not from the intent.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56930$PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Radio56930 activity;
		
		public Radio56930$PlaylistManagerReceiver(Radio56930 activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			// A saved playlist file was read by the manager and is now waiting in its static
			// holder.
			if ("com.mivorio.dev315366.app339320.Radio56930.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // A saved playlist is available
				boolean wasPlayingThisPlaylist = (activity.audioService != null)
						&& ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));

				// Get repeat mode and shuffle mode
                RepeatMode currentRepeatMode = RepeatMode.OFF;
				// Repeat mode is reset to OFF on every load, while shuffle mode is carried over
				// from the activity playlist, else from the service, else SEQUENTIAL.
				PlaylistMode currentShuffleMode = activity.getPlaylistMode();

				// Get a reference to the saved playlist
				Playlist newPlaylist = Radio56930_PlaylistManager.getCurrentPlaylist();

                // A null holder leaves nothing to swap in, so this branch then does nothing at
                // all.
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(currentRepeatMode);
                    activity.playlist.setPlaylistMode(currentShuffleMode);

                    // syncServicePlaylist copies the service's current track and player state into
                    // the new playlist before the list is redrawn.
                    activity.syncServicePlaylist(activity.playlist);

                    // Refresh the display with the new (saved) playlist
                    activity.refreshList(activity.getListView());
                    // The loaded list, now with the reset repeat mode and the carried-over shuffle
                    // mode, is written back through the playlist manager.
                    activity.savePlaylist();

                    // Uses the flag captured before the swap, since syncServicePlaylist may
                    // already have handed the service the new playlist.
                    if (wasPlayingThisPlaylist)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }

                    activity.updateNowPlaying();

                    // Pause updating progress
                    if ((activity.audioService != null) && activity.isServicePlayingPlaylist()
                            && (activity.audioService.getState() == PlayerState.Paused)) {
                        // updateNowPlaying does not halt the ticker for a paused service, so it is
                        // stopped here.
                        activity.stopProgressTicker();
                    }
                }
            }
            else if ("com.mivorio.dev315366.app339320.Radio56930.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // The playlist needs to be expanded
                activity.expandPlaylist();
            }
            else if ("com.mivorio.dev315366.app339320.Radio56930.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same capture-then-swap as the loaded branch, but the list is not saved here
                // because expandPlaylist already asks the manager to save after expanding.
                boolean wasPlayingThisPlaylist = (activity.audioService != null)
                        && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));

				// Get repeat mode and shuffle mode
				RepeatMode currentRepeatMode = RepeatMode.OFF;
				PlaylistMode currentShuffleMode = activity.getPlaylistMode();

				// Get a reference to the expanded playlist
				Playlist newPlaylist = Radio56930_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(currentRepeatMode);
                    activity.playlist.setPlaylistMode(currentShuffleMode);

                    activity.syncServicePlaylist(activity.playlist);

                    // Refresh the display with the new (refreshed) playlist
                    activity.refreshList(activity.getListView());

                    if (wasPlayingThisPlaylist)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                }

                // The spinner is hidden even when no playlist came back, so this branch never
                // leaves it spinning.
                activity.hideRefreshProgress();
            }
            else if ("com.mivorio.dev315366.app339320.Radio56930.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
                // Nothing to do
            }
            else if ("com.mivorio.dev315366.app339320.Radio56930.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // A missing STATUS extra is ignored; a present one must name a PlaylistStatus
                // constant or valueOf throws.
                String statusName = intent
                        .getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");

                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                    switch (status) {
                        // Only an expansion error hides the spinner; other error statuses leave
                        // the UI as it is.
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
