/*
 * Applies the results of Radio56878_PlaylistManager to the activity. A loaded or expanded
 * broadcast takes the manager's current playlist, forces repeat off while keeping the activity's
 * shuffle mode, hands it to the audio service through updatePlaylistFromService and redraws the
 * list; a load also saves the playlist and refreshes the playback controls. A failed load starts
 * an expansion, and the expansion's result or error hides the refresh progress.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56878$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio56878 activity;
	
	public Radio56878$PlaylistManagerReceiver(Radio56878 activity) {
		super();
		
		this.activity = activity;
	}

	@Override
	public void onReceive(@SuppressWarnings("unused") Context context, Intent intent) {
		String action = intent.getAction();

		if("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean doSetPlaylist = false;
			
			if(activity.audioService != null) {
				Playlist p = activity.audioService.getPlaylist();
				
				// Computed before activity.playlist is replaced: true when the service has no
				// playlist or holds this same one. It stays false while the service is unbound,
				// which keeps the audioService call below from running on null.
				doSetPlaylist = p == null || p.isSamePlaylist(activity.playlist);
			}

			Playlist newPlaylist = null;

			final RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the swap, so the shuffle mode carries over from the old playlist, or
			// else the service, or else SEQUENTIAL.
			final PlaylistMode shuffleMode = activity.getPlaylistMode(); 

			newPlaylist = Radio56878_PlaylistManager.getCurrentPlaylist();
			
			if(newPlaylist != null) {
			    activity.playlist = newPlaylist;
			    activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
			    
				updatePlaylistFromService(activity.playlist);
				
				activity.updateList(activity.getListView());
				
				activity.savePlaylist();
				
				if(doSetPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				
				activity.refreshPlaybackUi();
				
				// refreshPlaybackUi does not start the ticker, so a paused service gets its
				// blinking time back here.
				if(activity.audioService != null && activity.isCurrentPlaylistPlaying()) {
					if(activity.audioService.getState() == PlayerState.Paused) {
						if(activity.progressTicker != null) {
							activity.progressTicker.startBlinking();
						}
					}
				}
			}
		} else
		if("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to building the playlist afresh; the manager then answers
			// with PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else
		if("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean doSetPlaylist = false;
			
			if(activity.audioService != null) {
				Playlist p = activity.audioService.getPlaylist();
				
				doSetPlaylist = p == null || p.isSamePlaylist(activity.playlist);
			}

			Playlist newPlaylist = null;

			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode shuffleMode = activity.getPlaylistMode(); 

			newPlaylist = Radio56878_PlaylistManager.getCurrentPlaylist();
			
			if(newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				updatePlaylistFromService(activity.playlist);
				activity.updateList(activity.getListView());
				if(doSetPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}
			
			// Runs even when the manager had no playlist, so the spinner is removed in that case
			// too.
			activity.hideRefreshProgress();
		} else
		if("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else
		if("com.mivorio.dev315366.app339320.Radio56878.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");

			if(statusName != null) {
				// valueOf throws for a status name with no PlaylistStatus constant; only
				// ERROR_EXPANDING has a visible effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				
				switch(status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						
						break;
					default:
				}
			}
		}
	}
	
	/**
	 * Moves the service onto newPlaylist while keeping its place. The caller has already stored
	 * newPlaylist in activity.playlist, so the same-instance check holds when the service already
	 * has it. Otherwise, a service playlist that is a different playlist is left alone and this
	 * returns. For the same playlist, the old index is kept if it still points at the service's
	 * current item; if not, that item is searched in newPlaylist by identity, then by URI.
	 * Example: old index 3 no longer matches, the track is found at 5, so the index becomes 5.
	 */
	private void updatePlaylistFromService(Playlist newPlaylist) {
		if(activity.audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = activity.audioService.getPlaylist();
			
			if(oldPlaylist != null) {
				Playlist.ensureLoaded();
				
				if(!oldPlaylist.isSameInstance(activity.playlist)) {
					if(!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					
					int index = oldPlaylist.getCurrentIndex();
					
					if(index == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem track = activity.audioService.getCurrentItem();
						
						if(track != null) {
							index = newPlaylist.indexOf(track);
							if(index == -1) {
								index = newPlaylist.indexOfUri(track.getUri());
							}
						} else {
							index = -1;
						}
					}
					
					if(newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				newPlaylist.setPlayerState(activity.audioService.getState());
			}
			
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.applyPlaylist();
		}
	}
}
