/*
 * Applies the playlist manager service's results to the radio activity. Loaded and expanded
 * broadcasts fetch the playlist the manager holds in its static slot, give it this activity's
 * repeat and shuffle modes, and push it to the list; when the audio service was playing the same
 * playlist, it goes to the service as well. A not-loaded broadcast starts an expansion instead,
 * and the expanded and expanding-error cases hide the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56904$PlaylistManagerReceiver extends BroadcastReceiver {
	  	
	    final Radio56904 activity;
	    
	    public Radio56904$PlaylistManagerReceiver(Radio56904 activity2) {
	      activity = activity2;
	    }
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      String intentAction = intent.getAction();
	      if ("com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
	      	// Because && binds tighter than ||, isCurrent ends false when no service is bound or
	      	// when the service holds a playlist that is not the same as the activity's, and stays
	      	// true when the service has no playlist at all.
	      	boolean isCurrent = true;
	      	if (activity.audioService == null || activity.audioService.getPlaylist() != null
	      			&& !activity.audioService.getPlaylist().isSame(activity.playlist)) {
	      		isCurrent = false;
	      	}
	      	// getRepeatMode returns RepeatMode.OFF, so each loaded playlist starts with repeat
	      	// off.
	      	RepeatMode repeatMode = Radio56904.getRepeatMode();
	      	PlaylistMode playlistMode2 = activity.getPlaylistMode();
	      	Playlist newPlaylist = 
	      			Radio56904_PlaylistManager.getCurrentPlaylist();

	      	// A null result leaves the activity's playlist and list untouched.
	      	if (newPlaylist != null) {
	      		activity.playlist = newPlaylist;
	      		activity.playlist.setRepeatMode(repeatMode);
	      		activity.playlist.setPlaylistMode(playlistMode2);

	      		activity.updateTrackList(activity.playlist);
	      		activity.refreshList(activity.getListView());
	      		// Only the loaded case saves here; after expansion the saving is left to the
	      		// manager, which expandPlaylist asks to save after expanding.
	      		activity.savePlaylist();

	      		// isCurrent being true implies audioService was non-null when it was checked.
	      		if (isCurrent) {
	      			activity.audioService.setPlaylist(activity.playlist);
	      			activity.audioService.notifyPlaylistChanged();
	      		}

	      		activity.updateNowPlaying();

	      		// A paused player gets its blinking time display back after the reload.
	      		if (activity.audioService != null && activity.isPlaylistActive()
	      				&& activity.audioService.getState() == PlayerState.Paused) {
	      			activity.startBlinking();
	      		}
	      	}
	      } else if ("com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
	      	// Nothing could be loaded, so the playlist is built again from the resource arrays.
	      	activity.expandPlaylist();
	      } else if ("com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
	      	boolean isCurrent = true;
	      	if (activity.audioService == null || activity.audioService.getPlaylist() != null
	      			&& !activity.audioService.getPlaylist().isSame(activity.playlist)) {
	      		isCurrent = false;
	      	}
	      	RepeatMode repeatMode = Radio56904.getRepeatMode();
	      	PlaylistMode playlistMode2 = activity.getPlaylistMode();
	      	Playlist newPlaylist = 
	      			Radio56904_PlaylistManager.getCurrentPlaylist();

	      	if (newPlaylist != null) {
	      		activity.playlist = newPlaylist;
	      		activity.playlist.setRepeatMode(repeatMode);
	      		activity.playlist.setPlaylistMode(playlistMode2);

	      		activity.updateTrackList(activity.playlist);
	      		activity.refreshList(activity.getListView());

	      		if (isCurrent) {
	      			activity.audioService.setPlaylist(activity.playlist);
	      			activity.audioService.notifyPlaylistChanged();
	      		}
	      	}
	      	// Runs in this branch whether or not a playlist came back, so the spinner started by
	      	// expandPlaylist ends.
	      	activity.hideRefreshing();
	      } else if ("com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
					;
	      } else if ("com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
	        String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
	        if (status != null) {
	          // valueOf throws for a status string that names no constant; only ERROR_EXPANDING
	          // changes the screen.
	          PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
	          switch (errorStatus) {
	          case ERROR_EXPANDING:
	            activity.hideRefreshing();
	            break;
	          default:
	            break;
	          }
	        }
	      }
	    }
	  }
