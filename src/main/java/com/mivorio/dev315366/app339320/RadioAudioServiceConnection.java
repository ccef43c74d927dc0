/*
 * Handles binding of the audio service. On connect it stores the service on the radio activity,
 * marks it bound, refreshes the now-playing view, and then reconciles the activity's playlist with
 * the one the service holds. A restore flagged as pending starts track 0 after that. On disconnect
 * it clears only the bound flag and keeps the service reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioAudioServiceConnection implements ServiceConnection
{
	final Radio56944 radio;

	RadioAudioServiceConnection(Radio56944 r)
	{
		radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.refreshNowPlaying();
		// Blinking starts only when the activity's playlist is playing and the service reports
		// Paused.
		if ((radio.audioService != null) && radio.isPlaylistPlaying() && (radio.audioService.getState() == PlayerState.Paused))
		{
			radio.startBlinking();
		}
		if ((radio.playlist != null) && (radio.audioService != null))
		{
			Playlist fromService = radio.audioService.getPlaylist();
			// An empty or missing service playlist is given the activity's playlist. A matching
			// one replaces the activity's copy and the adapter's list. Any other service playlist
			// is left alone, and auto-play stays as it was.
			if ((fromService == null) || (fromService.getCount() == 0))
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setAutoPlay(false);
			}
			else if (radio.playlist.matches(fromService))
			{
				radio.playlist = fromService;
				radio.audioService.refresh();
				radio.audioService.setAutoPlay(false);
				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(fromService);
				}
			}
			// A pending restore starts the first track only after the playlist has been reconciled.
			if (radio.restoreFromService)
			{
				radio.playTrackAt(0);
				radio.restoreFromService = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.serviceBound = false;
	}
}
