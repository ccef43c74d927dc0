package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * When the player service binds, shows its state and reconciles the activity's playlist with the
 * one the service holds.
 */
final class RadioServiceConnection56883 implements ServiceConnection
{
	RadioServiceConnection56883(Radio56883 radio)
	{
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName className, IBinder service)
	{
	    // The binder must be a ServiceBinder holding an AudioService, or the casts throw
	    // ClassCastException.
	    radio.audioService = ((AudioService)((ServiceBinder)service).getService());
	    radio.serviceConnected = true;
	    radio.refreshPlaybackState();
	    // A service paused on this playlist shows its elapsed time again.
	    if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getPlayerState() == PlayerState.Paused))
	    {
	      radio.stopTrackInfoLoader();
	    }
	    // Nothing is reconciled without a local playlist or a service instance.
	    if ((radio.playlist == null) || (radio.audioService == null))
	    	return;

	    // A service playlist that ours does not contain is left as it is on both sides.
	    Playlist audioServicePlaylist = radio.audioService.getPlaylist();
	    // A service with no playlist, or an empty one, takes ours; one holding the same playlist
	    // keeps its instance, which the list then shows.
	    if ((audioServicePlaylist == null) || (audioServicePlaylist.size() == 0))
	    {
	      radio.audioService.setPlaylist(radio.playlist);
	      radio.audioService.notifyPlaylistChanged();
	      radio.audioService.setAutoPlay(false);
	    }
	    else if (radio.playlist.containsPlaylist(audioServicePlaylist))
	    {
	      // From here on the activity and the service share one Playlist instance.
	      radio.playlist = audioServicePlaylist;
	      radio.audioService.notifyPlaylistChanged();
	      radio.audioService.setAutoPlay(false);
	      PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
	      // The adapter may not be set yet. Then only the field changes.
	      if (adapter != null)
	      {
	        adapter.setPlaylist(audioServicePlaylist);
	      }
	    }
	}

	public void onServiceDisconnected(ComponentName name)
	{
		radio.serviceConnected = false;
	}

	private final Radio56883 radio;
}
