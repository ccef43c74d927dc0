/*
 * Attaches the activity to the audio service and reconciles the two playlists. On connect it
 * stores the service, sets serviceBound, refreshes the now-playing view and starts blinking when
 * this playlist is paused. It then either hands its playlist to a service that has none, or adopts
 * the service's playlist when both hold the same items. Last, it runs any pending sync.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
	    Playlist.checkState();
	    radio.updateNowPlaying();
	    if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getState() == PlayerState.Paused))
	    {
	      radio.seekUpdater.startBlinking();
	    }
	    if ((radio.playlist == null) || (radio.audioService == null))
	    	return;
	    
	    Playlist audioServicePlaylist = radio.audioService.getPlaylist();
	    if ((audioServicePlaylist == null) || (audioServicePlaylist.getCount() == 0))
	    {
	      radio.audioService.setPlaylist(radio.playlist);
	      radio.audioService.updatePlaylist();
	      radio.audioService.setPlaylistMode(radio.getPlaylistMode());
	    }
	    else if (radio.playlist.hasSameItems(audioServicePlaylist))
	    {
	      radio.playlist = audioServicePlaylist;
	      radio.audioService.updatePlaylist();
	      radio.audioService.setPlaylistMode(radio.getPlaylistMode());
	      radio.getPlaylistMode();
	      adapter = (PlaylistAdapter) radio.getListAdapter();
	      if (adapter != null)
	      {
	        adapter.setPlaylist(audioServicePlaylist);
	      }
	    }
	    radio.getPlaylistMode();
	    if (radio.pendingPlaylistSync)
	    {
	      radio.syncServicePlaylist(radio.playlist);
	      radio.refreshList(radio.getListView());
	    }
	}

	public void onServiceDisconnected(ComponentName arg0)
	{
		// Only the flag changes; audioService keeps its reference.
		radio.serviceBound = false;		
	}
	
	private final Radio56884 radio;
}
