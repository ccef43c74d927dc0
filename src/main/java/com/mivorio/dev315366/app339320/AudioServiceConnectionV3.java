/*
 * Links Radio56948 to the bound audio service. On connect it stores the service, sets serviceBound
 * and updates the now-playing display, then reconciles playlists. If the service list is non-empty
 * and matches, the activity adopts the service's list; if the service has no list, the activity's
 * list is pushed to it. Auto-play is turned off in both cases. onServiceDisconnected only clears
 * the flag and keeps the service reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionV3 implements ServiceConnection
{
	final Radio56948 radio;

	AudioServiceConnectionV3(Radio56948 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder)service;
		radio.audioService = (AudioService)binder.getService();
		radio.serviceBound = true;

		radio.updateNowPlaying();

		// A paused service that is on this list blinks its time on connect.
		if (radio.audioService != null && radio.isServicePlayingThisList() && radio.audioService.getState() == PlayerState.Paused)
			radio.progressTicker.startBlinking();

		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist audioServicePlaylist = radio.audioService.getPlaylist();
			if (audioServicePlaylist != null && audioServicePlaylist.size() != 0)
			{
				// A non-matching service list is left untouched: the service keeps its own list
				// and the adapter is not updated, though a pending auto-play below still runs.
				if (radio.playlist.matches(audioServicePlaylist))
				{
					radio.playlist = audioServicePlaylist;
					radio.audioService.refresh();
					radio.audioService.setAutoPlay(false);
					PlaylistAdapter listAdapter = (PlaylistAdapter)radio.getListAdapter();
					if (listAdapter != null)
						listAdapter.setPlaylist(audioServicePlaylist);
				}
			}
			else
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setAutoPlay(false);
			}


			// A pending auto-play starts track 0 now that the service is bound.
			if (radio.pendingAutoPlay)
			{
				radio.playTrack(0);
				radio.pendingAutoPlay = false;
			}
		}
	}

	public final void onServiceDisconnected(ComponentName className)
	{
		radio.serviceBound = false;
	}
}
