/*
 * On binding to the audio service, stores it, refreshes the playback controls and reconciles the
 * screen's playlist with the one the service holds. If the service has no playlist or an empty
 * one, it takes the screen's. If it holds a different one, the screen adopts it and re-points its
 * adapter. In both cases reload is followed by setAutoPlay(false).
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionV2 implements ServiceConnection
{
	final Radio56908 radio;

	PlayerServiceConnectionV2 (final Radio56908 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected (final ComponentName componentName, final IBinder iBinder)
	{
		radio.audioService = ((ServiceBinder<AudioService>) iBinder).getService ();
		radio.serviceBound = true;

		radio.updatePlaybackUi ();

		if (radio.audioService != null && radio.isPlayingThisPlaylist ())
		{
			// A paused player needs no progress ticks, so the progress updater is stopped.
			if (radio.audioService.getState () == PlayerState.Paused)
			{
				radio.progressUpdater.stop ();
			}
		}

		if (radio.playlist != null && radio.audioService != null)
		{
			final Playlist serviceList = radio.audioService.getPlaylist ();

			if (serviceList == null || serviceList.getCount () == 0)
			{
				radio.audioService.setPlaylist (radio.playlist);
				radio.audioService.reload ();
				radio.audioService.setAutoPlay (false);
			}
			else
			{
				if (radio.playlist.isDifferentFrom (serviceList))
				{
					radio.playlist = serviceList;
					radio.audioService.reload ();
					radio.audioService.setAutoPlay (false);

					final PlaylistAdapter adapter = ((PlaylistAdapter) radio.getListAdapter ());
					if (adapter != null)
					{
						adapter.setPlaylist (serviceList);
					}
				}
			}

			// refreshList runs only when restoreOnStart is set and both the playlist and the
			// service exist.
			if (radio.restoreOnStart)
			{
				radio.refreshList (radio.getListView ());
			}
		}
	}

	@Override
	public final void onServiceDisconnected (final ComponentName componentName)
	{
		radio.serviceBound = false;
	}
}
