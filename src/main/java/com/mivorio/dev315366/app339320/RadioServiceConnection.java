package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * When the player service binds, reconciles the activity's playlist with the one held by the
 * service.
 */
final class RadioServiceConnection implements ServiceConnection
{
	RadioServiceConnection(Radio56884 radio)
	{
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName className, IBinder service)
	{
		PlaylistAdapter adapter;
	    radio.audioService = ((AudioService)((ServiceBinder)service).getService());
	    radio.serviceBound = true;
	    // The time updater is cancelled before the button state is refreshed.
	    Radio56884.cancelTimeUpdater();
	    radio.updatePlayPauseButtonsState();
	    if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getState() == PlayerState.Paused))
	    {
	      // Restores a paused playback only when the service is paused on this same playlist.
	      Radio56884.restorePlayback(radio);
	    }
	    if ((radio.playlist == null) || (radio.audioService == null))
	    	return;
	    
	    Playlist audioServicePlaylist = radio.audioService.getPlaylist();
	    // If the service has no playlist or an empty one, it takes ours.
	    if ((audioServicePlaylist == null) || (audioServicePlaylist.getCount() == 0))
	    {
	      radio.audioService.setPlaylist(radio.playlist);
	      radio.audioService.updatePlaylist();
	      radio.audioService.setPlaylistKey(Radio56884.getSavedPlaylistKey());
	    }
	    else if (radio.playlist.hasSameItems(audioServicePlaylist))
	    {
	      radio.playlist = audioServicePlaylist;
	      radio.audioService.updatePlaylist();
	      radio.audioService.setPlaylistKey(Radio56884.getSavedPlaylistKey());
	      Radio56884.getSavedPlaylistKey();
	      adapter = (PlaylistAdapter) radio.getListAdapter();
	      if (adapter != null)
	      {
	        adapter.setPlaylist(audioServicePlaylist);
	      }
	    }
	    Radio56884.getSavedPlaylistKey();
	    // Syncs and restores the list position only if a sync was requested before the bind.
	    if (radio.pendingSyncWithService)
	    {
	      Radio56884.syncPlaylist(radio);
	      Radio56884.restoreListPosition(radio);
	    }
	}

	public void onServiceDisconnected(ComponentName arg0)
	{
		radio.serviceBound = false;		
	}
	
	private final Radio56884 radio;
}
