package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56932$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio56932 radio;
	
	public Radio56932$PlaylistManagerReceiver(Radio56932 radio) {
		super();
		this.radio=radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		
        action=intent.getAction();
        if("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            Radio56932 a;            
            boolean localAudioAvailable;            
            
            a=radio;
            if(radio.audioService!=null) {
            	// Syncing is skipped when the service already holds a different playlist or is not
            	// bound yet.
            	if(radio.audioService.getPlaylist()!=null && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
            		// Another playlist is active, so don't sync.
            		localAudioAvailable=false;
            	} else {
            		localAudioAvailable=true;
            	}
            } else {
            	// Audio service not yet bound to activity.
            	localAudioAvailable=false;
            }
	        {
		    	RepeatMode loadedRepeatMode;
		    	PlaylistMode loadedPlayMode;
		    	
	        	// Repeat is always reset to OFF and the mode comes from getPlaybackMode, rather
	        	// than from values stored with the playlist.
	        	loadedRepeatMode=RepeatMode.OFF;
		    	loadedPlayMode=radio.getPlaybackMode();
		    	{
		    		Playlist newPlaylist;
		    		
		    		newPlaylist=Radio56932_PlaylistManager.getCurrentPlaylist();
		    		if(newPlaylist!=null) {	    			
		    			// Set persisted repeat and mode.
	    	        	a.playlist=newPlaylist;
	    	        	a.playlist.setRepeatMode(loadedRepeatMode);
	    	        	a.playlist.setPlaylistMode(loadedPlayMode);
	    	        	
	    	        	// The service's current track is carried over before the list is rebuilt,
	    	        	// so the highlighted row matches playback.
	    	        	a.syncServicePlaylist(a.playlist);
	    				a.updateListAdapter(a.getListView());
	    				
	    	            // Save the playlist to internal storage.
	    	            a.savePlaylist();
	    	            
	    	            if(localAudioAvailable) {
	    	            	// Assign the newly-read playlist to the audio player so that it
	    	            	// always has a playlist assigned to it.
	    	            	a.audioService.setPlaylist(a.playlist);
	    	        		a.audioService.refresh();
	    	            }

	    	            a.updatePlaybackUi();
	    				if(a.audioService!=null && a.isPlayingPlaylist() && a.audioService.getPlayerState()==PlayerState.Paused) {
	        				if (a.progressTimer!=null) {
	        					a.progressTimer.startBlink();
	        				}				    			
	    	        	}
		    		}
		    	}		    	
	        }	
        } else if("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// Expand the default playlist.        	
	    	radio.expandPlaylist();
        } else if("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	Radio56932 a;            
            boolean localAudioAvailable;
            
            // Repaint the list to show all loaded items.
            a=radio;            
            if(radio.audioService!=null) {
            	if(radio.audioService.getPlaylist()!=null && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
            		// Another playlist is active, so don't sync.
            		localAudioAvailable=false;
            	} else {
            		localAudioAvailable=true;
            	}
            } else {
            	// Audio service not yet bound to activity.
            	localAudioAvailable=false;
            }
	        {
		    	RepeatMode loadedRepeatMode;
		    	PlaylistMode loadedPlayMode;
		    	
	        	loadedRepeatMode=RepeatMode.OFF;
		    	loadedPlayMode=radio.getPlaybackMode();
		    	{
		    		Playlist newPlaylist;
		    		
		    		newPlaylist=Radio56932_PlaylistManager.getCurrentPlaylist();
		    		if(newPlaylist!=null) {
		    			// Set persisted repeat and mode.
	    	        	a.playlist=newPlaylist;
	    	        	a.playlist.setRepeatMode(loadedRepeatMode);
	    	        	a.playlist.setPlaylistMode(loadedPlayMode);
	    	        	
	    	        	a.syncServicePlaylist(a.playlist);
	    				a.updateListAdapter(a.getListView());
	    				
	    				if(localAudioAvailable) {
	    					// Assign the newly-read playlist to the audio player so that it
	    					// always has a playlist assigned to it.
	    					a.audioService.setPlaylist(a.playlist);
	    					a.audioService.refresh();
	    		        }
		    		}
		    	}			            	
	        }	
			
			// Progress is hidden even when no playlist was produced.
			radio.hideRefreshProgress();
			
        } else if("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	// Nothing to do.
        } else if("com.mivorio.dev315366.app339320.Radio56932.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String status;
        	
        	status=intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
        	if(status!=null) {        		
        		// Only an expansion error needs handling, by stopping the refresh indicator.
        		// valueOf throws on an unknown status name.
        		switch(PlaylistStatus.valueOf(status)) {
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
