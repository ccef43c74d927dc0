package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs playlists loaded or expanded by the playlist manager, keeps the service's current track
 * and state, and stops the spinner when expansion ends or fails.
 */
public class Radio56875$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio56875 radio;
	
	public Radio56875$PlaylistManagerReceiver(final Radio56875 radio) {
		
		super();
		
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context,
						  Intent intent) {
		
		final String action = intent.getAction();
		if("com.mivorio.dev315366.app339320.Radio56875.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			
			// The service gets the new playlist if it has none or
			// already uses the current one.
			final boolean playingHere = (radio.audioService != null) ?
							(((radio.audioService.getPlaylist() == null) ||
							  radio.audioService.getPlaylist().isSame(radio.playlist)) ? true : false) : false;					

	    	final RepeatMode newRepeatMode = RepeatMode.OFF;
	    	
	    	// Now get the current playlist mode.
	    	final PlaylistMode newPlaylistMode = radio.getPlaylistMode();
	    	
			final Playlist newPlaylist = Radio56875_PlaylistManager.getCurrentPlaylist();
			if(newPlaylist != null) {
				
				// Now set the current playlist to the new playlist.
				radio.playlist = newPlaylist;
				
				// Now setup the playlist properties.
				radio.playlist.setRepeatMode(newRepeatMode);
				radio.playlist.setPlaylistMode(newPlaylistMode);
				
				// Carry the service's current track and state over to the new playlist.
				updateService: {

					if((radio.audioService != null) && (newPlaylist != null)) {
						
						final Playlist currentPlaylist = radio.audioService.getPlaylist();
						if(currentPlaylist != null) {
							
							Playlist.usesContentComparison();
							// Different playlists are left alone. For the same playlist with
							// changed content, the track is found again in the new list by item,
							// then by URI.
							if(!currentPlaylist.matches(radio.playlist)) {
								
								if(!currentPlaylist.isSame(newPlaylist))
									break updateService;
								
								int trackIndex = currentPlaylist.getCurrentTrack();
								if((trackIndex == -1) || !AudioItem.isSameItem(currentPlaylist.getItem(trackIndex), radio.audioService.getCurrentItem())) {

									// Look up the service's current track in the new playlist.
									final AudioItem currentItem = radio.audioService.getCurrentItem();
									if(currentItem != null) {
										
										trackIndex = newPlaylist.indexOf(currentItem);
										if(trackIndex == -1)
											trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
									} else
										trackIndex = -1;
								}
								
								if(newPlaylist.isValidIndex(trackIndex))
									newPlaylist.setCurrentTrack(trackIndex);
							}

							// Now set the player state in the loaded
							// playlist to match the current state of the
							// player.
							newPlaylist.setPlayerState(radio.audioService.getPlayerState());
						}
																	
						// Now set this playlist as the playlist for the audio service.
						radio.audioService.setPlaylist(newPlaylist);						
						radio.audioService.update();
					}
				}
								
				// Refresh the list adapter.
				radio.refreshListView(radio.getListView());
				
				// Now save the newly loaded playlist.
				radio.savePlaylist();
				
				if((radio.audioService != null) && playingHere) {
					
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.update();
				}
				
				radio.updatePlaybackStatus();
				if((radio.audioService != null) && radio.isPlayingHere() &&
					(radio.audioService.getPlayerState() == PlayerState.Paused)) {
					
					if(radio.loadingIndicator != null)
						radio.loadingIndicator.start();
				}
			}
		} else if("com.mivorio.dev315366.app339320.Radio56875.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			
			// Expand the current playlist.
			radio.expandPlaylist();			
		} else if("com.mivorio.dev315366.app339320.Radio56875.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			// The service gets the new playlist if it has none or
			// already uses the current one.
			final boolean playingHere = (radio.audioService != null) ?
							(((radio.audioService.getPlaylist() == null) ||
							  radio.audioService.getPlaylist().isSame(radio.playlist)) ? true : false) : false;					

	    	final RepeatMode newRepeatMode = RepeatMode.OFF;
	    	
	    	// Now get the current playlist mode.
	    	final PlaylistMode newPlaylistMode = radio.getPlaylistMode();
    	
			final Playlist newPlaylist = Radio56875_PlaylistManager.getCurrentPlaylist();
			if(newPlaylist != null) {
				
				// Now set the current playlist to the new playlist.
				radio.playlist = newPlaylist;
				
				// Now setup the playlist properties.
				radio.playlist.setRepeatMode(newRepeatMode);
				radio.playlist.setPlaylistMode(newPlaylistMode);
				
				// Carry the service's current track and state over to the new playlist.
				updateService: {

					if((radio.audioService != null) && (newPlaylist != null)) {
						
						final Playlist currentPlaylist = radio.audioService.getPlaylist();
						if(currentPlaylist != null) {
							
							Playlist.usesContentComparison();
							if(!currentPlaylist.matches(radio.playlist)) {
								
								if(!currentPlaylist.isSame(newPlaylist))
									break updateService;
								
								int trackIndex = currentPlaylist.getCurrentTrack();
								if((trackIndex == -1) || !AudioItem.isSameItem(currentPlaylist.getItem(trackIndex), radio.audioService.getCurrentItem())) {
									
									// Look up the service's current track in the new playlist.
									final AudioItem currentItem = radio.audioService.getCurrentItem();
									if(currentItem != null) {
										
										trackIndex = newPlaylist.indexOf(currentItem);
										if(trackIndex == -1)
											trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
									} else
										trackIndex = -1;
								}
								
								if(newPlaylist.isValidIndex(trackIndex))
									newPlaylist.setCurrentTrack(trackIndex);
							}

							// Now set the player state in the loaded
							// playlist to match the current state of the
							// player.
							newPlaylist.setPlayerState(radio.audioService.getPlayerState());
						}
																	
						// Now set this playlist as the playlist for the audio service.
						radio.audioService.setPlaylist(newPlaylist);						
						radio.audioService.update();
					}
				}
								
				// Refresh the list adapter.
				radio.refreshListView(radio.getListView());
			
				if((radio.audioService != null) && playingHere) {
					
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.update();
				}		
			}			
					
			radio.hideProgress();
		} else if("com.mivorio.dev315366.app339320.Radio56875.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if("com.mivorio.dev315366.app339320.Radio56875.PlaylistManager.broadcast.ERROR".equals(action)) {
			
			// Get the playlist status first.  The action depends on the status.
			final String statusString = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if(statusString != null) {
			
				// valueOf throws on an unknown status string.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch(status) {
				
				case ERROR_EXPANDING:
					
					radio.hideProgress();
					break;
					
				default:
					
					break;
				}
			}
		}
	}
}
