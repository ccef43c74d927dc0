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
		Radio56920.refreshPlaybackUi();
		radio.updateNowPlaying();

		// Check if there is something playing this back.  If there is, and the
		// audio service is paused, then auto resume it!!
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
		{
			Radio56920.autoResume(radio);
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
					radio.audioService.setPlaylistKey(Radio56920.currentPlaylistKey());
					Radio56920.currentPlaylistKey();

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
				radio.audioService.setPlaylistKey(Radio56920.currentPlaylistKey());
			}

			Radio56920.currentPlaylistKey();

			// The refresh work runs only when the activity asked for it.
			if (radio.needsRefresh)
			{
				Radio56920.startPlaybackUpdates(radio);
				Radio56920.refreshPlaylistView(radio);
			}
		}
	}

	public void onServiceDisconnected(ComponentName className)
	{
		radio.serviceBound = false;
	}
}
