package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, adopts the service and reconciles the activity's playlist with the one the service
 * holds.
 */
final class PlayerServiceConnection7 implements ServiceConnection
{
	final Radio56907 radio;

	PlayerServiceConnection7 (final Radio56907 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected (final ComponentName componentName, final IBinder iBinder)
	{
		radio.audioService = ((ServiceBinder<AudioService>) iBinder).getService ();
		radio.serviceBound = true;
		Radio56907.syncPlaybackState ();

		radio.updatePlaybackUi ();

		if (radio.audioService != null && radio.isPlayingThisPlaylist ())
		{
			if (radio.audioService.getState () == PlayerState.Paused)
			{
				Radio56907.restorePausedState (radio);
			}
		}

		// An empty or missing service playlist is seeded from the activity; otherwise a differing
		// service playlist wins and replaces the activity's and the adapter's.
		if (radio.playlist != null && radio.audioService != null)
		{
			final Playlist serviceList = radio.audioService.getPlaylist ();

			if (serviceList == null || serviceList.getCount () == 0)
			{
				radio.audioService.setPlaylist (radio.playlist);
				radio.audioService.reload ();
				radio.audioService.setPlaybackMode (Radio56907.getPlaybackMode ());
			}
			else
			{
				if (radio.playlist.isDifferentFrom (serviceList))
				{
					radio.playlist = serviceList;
					radio.audioService.reload ();
					radio.audioService.setPlaybackMode (Radio56907.getPlaybackMode ());
					Radio56907.getPlaybackMode ();

					final PlaylistAdapter adapter = ((PlaylistAdapter) radio.getListAdapter ());
					if (adapter != null)
					{
						adapter.setPlaylist (serviceList);
					}
				}
			}

			Radio56907.getPlaybackMode ();

			// Saved playlist and position are restored only once the service is bound, since both
			// need it.
			if (radio.restoreOnStart)
			{
				Radio56907.restoreSavedPlaylist (radio);
				Radio56907.restorePlaybackPosition (radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected (final ComponentName componentName)
	{
		radio.serviceBound = false;
	}
}
