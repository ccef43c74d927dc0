package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and, once bound, syncs the activity's playlist with the
 * one the service holds.
 */
final class AudioServiceConnection56919 implements ServiceConnection
{
	final Radio56919 radio;

	AudioServiceConnection56919(Radio56919 radio)
	{
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder is cast straight to ServiceBinder, so this connection only works with a
		// service that returns that binder type.
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceConnected = true;
		Radio56919.timeDisplayEnabled();
		radio.updateProgress();

		// When the service is paused on this playlist, the elapsed time blinks.
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
		{
			Radio56919.pauseProgressTimer(radio);
		}

		// If either the playlist or the service is missing, nothing is synced and needsSync stays
		// set for a later connection.
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist playlistOut = radio.audioService.getPlaylist();

			// If there is a playlist that is assigned to the service then
			// check if these differ, and if they do ensure the data is reloaded
			if (playlistOut != null && playlistOut.size() != 0)
			{
				// Matching playlists leave the activity's instance in place, and the service is
				// neither reloaded nor has its auto-play changed.
				if (radio.playlist.differsFrom(playlistOut))
				{
					// When the playlists differ, the service's playlist wins and replaces the
					// activity's copy, so the list shows what is actually loaded.
					radio.playlist = playlistOut;
					radio.audioService.reloadPlaylist();
					radio.audioService.setAutoPlay(Radio56919.seekBarEnabled());
					Radio56919.seekBarEnabled();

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
				// The activity's playlist is handed over, then reloaded with auto-play set, in the
				// same order as the adopting branch.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reloadPlaylist();
				radio.audioService.setAutoPlay(Radio56919.seekBarEnabled());
			}

			Radio56919.seekBarEnabled();

			// Playback updates and the list refresh run only when the activity flagged that it
			// needs them.
			if (radio.needsSync)
			{
				// The first track is played before the flag is cleared, both through static
				// helpers that take the activity.
				Radio56919.playFirstTrack(radio);
				Radio56919.clearNeedsSync(radio);
			}
		}
	}

	public void onServiceDisconnected(ComponentName className)
	{
		radio.serviceConnected = false;
	}
}
