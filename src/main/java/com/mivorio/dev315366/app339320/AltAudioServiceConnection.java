package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service for this activity and syncs its playlist with the service as soon as it
 * is bound.
 */
final class AltAudioServiceConnection implements ServiceConnection
{
	final Radio56920 radio;

	AltAudioServiceConnection(Radio56920 radio)
	{
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder must be a ServiceBinder or the cast throws.
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();

		// When the service is paused on this playlist, the elapsed time blinks.
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
		{
			radio.progressTicker.pause();
		}

		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist playlistOut = radio.audioService.getPlaylist();

			// If there is a playlist that is assigned to the service then
			// check if these differ, and if they do ensure the data is reloaded
			if (playlistOut != null && playlistOut.size() != 0)
			{
				if (radio.playlist.differsFrom(playlistOut))
				{
					// On a mismatch the service's playlist replaces the activity's, and the
					// adapter is pointed at it so the list matches playback.
					radio.playlist = playlistOut;
					radio.audioService.reloadPlaylist();
					radio.audioService.setAutoPlay(false);

					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(playlistOut);
					}
				}
			}

			// There is no playlist assigned to the service, so hand it this one.
			else
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reloadPlaylist();
				radio.audioService.setAutoPlay(false);
			}


			// The refresh work runs only when the activity asked for it.
			if (radio.needsRefresh)
			{
				radio.playTrack(0);
				radio.needsRefresh = false;
			}
		}
	}

	public void onServiceDisconnected(ComponentName className)
	{
		radio.serviceBound = false;
	}
}
