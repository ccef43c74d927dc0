package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * When the player service binds, reconciles the activity's playlist with the one held by the
 * service.
 */
final class AudioServiceConnection56885 implements ServiceConnection
{
	AudioServiceConnection56885(Radio56885 radio)
	{
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder is cast to ServiceBinder, so this connection works only with a service that
		// returns that binder type.
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceConnected = true;
		radio.refreshNowPlaying();
		// A service paused on this playlist makes the elapsed time blink again.
		if ((radio.audioService != null) && radio.isPlayingThisPlaylist() && (radio.audioService.getState() == PlayerState.Paused))
		{
			radio.timeUpdater.start();
		}
		// Reconciling needs both the activity's playlist and the service. Without them, only the
		// now-playing view and the time blink are updated.
		if ((radio.playlist == null) || (radio.audioService == null))
			return;

		Playlist servicePlaylist = radio.audioService.getPlaylist();
		// A service with no playlist or an empty one takes ours; one holding the same items is
		// adopted.
		if ((servicePlaylist == null) || (servicePlaylist.getCount() == 0))
		{
			radio.audioService.setPlaylist(radio.playlist);
			radio.audioService.refresh();
		}
		else if (radio.playlist.hasSameItems(servicePlaylist))
		{
			// The service's own instance is adopted, so the activity and the service now share one
			// playlist object.
			radio.playlist = servicePlaylist;
			radio.audioService.refresh();
			PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(servicePlaylist);
			}
		}
		// The list update runs after the reconcile, so it reflects any adopted playlist.
		if (radio.pendingAutoScroll)
		{
			radio.updateListAdapter(radio.getListView());
		}
	}

	public void onServiceDisconnected(ComponentName className)
	{
		radio.serviceConnected = false;
	}

	private final Radio56885 radio;
}
