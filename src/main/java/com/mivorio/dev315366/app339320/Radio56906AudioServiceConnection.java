/*
 * Handles binding to the audio service: it stores the service, marks it bound, refreshes the
 * now-playing view and starts blinking if the service has this playlist paused. It then syncs
 * playlists. A non-empty service playlist that is equivalent to the activity's replaces it in both
 * the activity and the adapter. A missing or empty one receives the activity's playlist instead.
 * Both paths refresh the service playlist and turn auto-play off.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio56906AudioServiceConnection implements ServiceConnection
{

	final Radio56906 radio;
	
	Radio56906AudioServiceConnection(Radio56906 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
		{
			radio.startBlinking();
		}
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist serviceList = radio.audioService.getPlaylist();
			// A non-empty service playlist that is not equivalent is left alone, and nothing is
			// synced.
			if (serviceList != null && serviceList.size() != 0)
			{
				// Adopt the service's playlist when it matches ours
				if (radio.playlist.isEquivalent(serviceList))
				{
					// Reusing the service's instance keeps the activity, the adapter and the
					// service on one playlist object.
					radio.playlist = serviceList;
					radio.audioService.updatePlaylist();
					radio.audioService.setAutoPlay(false);
					PlaylistAdapter listAdapter = (PlaylistAdapter)radio.getListAdapter();
					if (listAdapter != null)
					{
						listAdapter.setPlaylist(serviceList);
					}
				}
			}
			else
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				radio.audioService.setAutoPlay(false);
			}
			// A list refresh requested earlier runs now, after the playlist sync.
			if (radio.pendingListRefresh)
			{
				radio.refreshList(radio.getListView());
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Only the bound flag is reset here.
		radio.serviceBound = false;
	}
	
}
