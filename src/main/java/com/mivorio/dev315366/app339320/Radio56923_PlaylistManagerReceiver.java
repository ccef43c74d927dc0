/*
 * Takes the playlist manager's broadcasts and puts the playlist it produced into the radio
 * activity. After a load or expansion, the new playlist is taken from the manager's static holder,
 * given repeat OFF and the previous mode, merged with the service's playback position and shown in
 * the list. A failed load starts an expansion, and an expansion error stops the refresh spinner.
 * The service is also switched to the new playlist when its playlist is missing or compatible with
 * the old one.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56923_PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio56923 radio;
	
	public Radio56923_PlaylistManagerReceiver(Radio56923 activity) {
		radio = activity;
	}
	
	/*
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Checked before radio.playlist is replaced, so the service is compared with the old
			// playlist. The mode below is also read while the old playlist is still in place.
			boolean matchesCurrent = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isCompatibleWith(radio.playlist));
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaylistMode();
			Playlist playlist = Radio56923_PlaylistManager.getCurrentPlaylist();
			if( playlist != null ) {
				radio.playlist = playlist;
				radio.playlist.setRepeat(repeat);
				radio.playlist.setMode(mode);
				mergePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				// A loaded playlist is saved again right away; the expanded branch skips this,
				// since expandPlaylist already asks the manager to save after expanding.
				radio.savePlaylist();
				if( matchesCurrent ) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.reload();
				}
				radio.refreshPlaybackUi();
				// A paused player should not tick, so the ticker that refreshPlaybackUi may have
				// left running is stopped.
				if( radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused ) {
					if( radio.progressTicker != null ) {
						radio.progressTicker.stop();
					}
				}
			}
		}
		else if("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// If no saved playlist can be loaded, one is expanded from the resources instead.
			radio.expandPlaylist();
		}
		else if( "com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
			boolean matchesCurrent = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isCompatibleWith(radio.playlist));
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaylistMode();
			Playlist playlist = Radio56923_PlaylistManager.getCurrentPlaylist();
			if( playlist != null ) {
				radio.playlist = playlist;
				radio.playlist.setRepeat(repeat);
				radio.playlist.setMode(mode);
				mergePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				if( matchesCurrent ) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.reload();
				}
			}
			// The spinner is hidden even when the manager has no playlist to hand over.
			radio.hideRefreshProgress();
		}
		else if( "com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
			// nothing to do
		}
		else if("com.mivorio.dev315366.app339320.Radio56923.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if( statusString != null ) {
				// valueOf throws if the STATUS extra is not a PlaylistStatus name; only
				// ERROR_EXPANDING changes the screen.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch( status ) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
    
    /**
     * Carries the service's current track and player state over to the new playlist.
     */
    private void mergePlaylist(Playlist newPlaylist) {
        // Runs after radio.playlist has already been set to the new playlist.
        if( radio.audioService != null && newPlaylist != null ) {
            Playlist currentPlaylist = radio.audioService.getPlaylist();
            if( currentPlaylist != null ) {
            	Playlist.ensureLoaded();
                // If the service's playlist differs but is incompatible, the method returns
                // without changing the service. Otherwise the service's track is found in the new
                // playlist.
                if( !currentPlaylist.isSameAs(radio.playlist) ) {
                    if( !currentPlaylist.isCompatibleWith(newPlaylist) ) {
                    	return;
                    }
                	int index = currentPlaylist.getCurrentIndex();
                	// The service's index is used when it still points at the service's current
                	// item. If not, the item is searched for, and then its file name. For example,
                	// when index 3 holds another item and the service's item is found at 7, the
                	// new playlist's index becomes 7.
                	if( index == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(index), radio.audioService.getCurrentItem()) ) {
                		AudioItem currentItem = radio.audioService.getCurrentItem();
                		if( currentItem != null ) {
                			index = newPlaylist.indexOf(currentItem);
                			if( index == -1 ) {
                				index = newPlaylist.indexOf(currentItem.getFileName());
                			}
                		}
                		else {
                			index = -1;
                		}
                	}
                	// An index that is not found (-1) or out of range leaves the new playlist's
                	// index as it was.
                	if( newPlaylist.hasIndex(index) ) {
                		newPlaylist.setCurrentIndex(index);
                	}
                }
                // The player state is copied so the new playlist shows the same playing or paused
                // state as the service.
                newPlaylist.setPlayerState(radio.audioService.getPlayerState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.reload();
        }
    }
}
