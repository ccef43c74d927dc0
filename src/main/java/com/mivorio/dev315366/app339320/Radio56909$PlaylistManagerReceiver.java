/*
 * Handles the playlist manager's results for the activity. A loaded or expanded playlist is taken
 * from the manager's static current playlist, given repeat OFF and the current shuffle mode,
 * reconciled with the service, shown in the list and, under one condition, handed to the service.
 * A failed load starts an expansion instead. Expansion success or an expansion error hides the
 * refresh progress.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56909$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio56909 activity;
	
	public Radio56909$PlaylistManagerReceiver(Radio56909 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56909.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Must be computed before activity.playlist is replaced: true when the service has no
        	// playlist or still holds the activity's old one, false with no service, which also
        	// guards the audioService calls below.
        	boolean createdNewPlaylist = (activity.audioService != null ? (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) : false);
        	// Repeat is reset to OFF on every load, whatever was chosen before.
        	RepeatMode repeatMode = RepeatMode.OFF;
        	PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio56909_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
        		activity.playlist = newPlaylist;
        		activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlaylistMode(playlistMode);
    			// Runs before updateList, so the adapter gets the playlist with the service's
    			// current index and player state already copied in.
    			activity.syncPlaylistWithService(activity.playlist);
		        activity.updateList(activity.getListView());
        		// A load ends with a save; the expanded branch below skips this because
        		// expandPlaylist already asked the manager to save after expanding.
        		activity.savePlaylist();
    			if (createdNewPlaylist) {
                	activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.applyPlaylist();
    			}
    			Radio56909.hasSeekBar();
    			Radio56909.hasTimeDisplay();
                activity.refreshPlaybackUi();
                // refreshPlaybackUi does not start blinking, so a paused player needs it here.
                if (activity.audioService != null && activity.isCurrentPlaylistActive() && activity.audioService.getPlayerState() == PlayerState.Paused) {
            		if (activity.progressHelper != null)
            			activity.progressHelper.startBlinking();
                }
                Radio56909.isCachingEnabled();
            }
        } else if ("com.mivorio.dev315366.app339320.Radio56909.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved copy, the playlist is rebuilt from resources, and progress shows until
			// the expansion finishes.
			activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56909.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	boolean createdNewPlaylist = (activity.audioService != null ? (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) : false);
        	RepeatMode repeatMode = RepeatMode.OFF;
        	PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio56909_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
        		activity.playlist = newPlaylist;
        		activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlaylistMode(playlistMode);
    			activity.syncPlaylistWithService(activity.playlist);
		        activity.updateList(activity.getListView());
    			if (createdNewPlaylist) {
                	activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.applyPlaylist();
    			}
    			Radio56909.isCachingEnabled();
            }
            // Runs even when the manager has no playlist, so the spinner is cleared either way.
            activity.hideProgress();
        } else if ("com.mivorio.dev315366.app339320.Radio56909.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.Radio56909.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String playlistStatusString = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
        	if (playlistStatusString != null) {
        		// valueOf throws on an unknown status name; only ERROR_EXPANDING hides the
        		// progress, and other statuses are ignored.
        		PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusString);
        		switch (status) {
        		case ERROR_EXPANDING:
    	            activity.hideProgress();
    				break;
        		default:
        			break;
        		}
        	}
        }
	}
}
