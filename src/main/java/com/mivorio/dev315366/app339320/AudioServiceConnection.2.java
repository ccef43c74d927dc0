package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and, once bound, syncs the activity's playlist with the
 * one the service holds.
 */
final class AudioServiceConnection implements ServiceConnection
{
	final Radio56919 radio;

	AudioServiceConnection(Radio56919 radio)
	{
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder is cast straight to ServiceBinder, so this connection only works with a
		// service that returns that binder type.
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceBound = true;
		Radio56919.refreshPlaybackUi();
		radio.updateNowPlaying();

		// Check if there is something playing this back.  If there is, and the
		// audio service is paused, then auto resume it!!
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
		{
			Radio56919.autoResume(radio);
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
					// When the playlists differ, the service's playlist wins and replaces the
					// activity's copy, so the list shows what is actually loaded.
					radio.playlist = playlistOut;
					radio.audioService.reloadPlaylist();
					radio.audioService.setPlaylistKey(Radio56919.currentPlaylistKey());
					Radio56919.currentPlaylistKey();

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
				radio.audioService.setPlaylistKey(Radio56919.currentPlaylistKey());
			}

			Radio56919.currentPlaylistKey();

			// Playback updates and the list refresh run only when the activity flagged that it
			// needs them.
			if (radio.needsRefresh)
			{
				Radio56919.startPlaybackUpdates(radio);
				Radio56919.refreshPlaylistView(radio);
			}
		}
	}

	public void onServiceDisconnected(ComponentName className)
	{
		radio.serviceBound = false;
	}
}
