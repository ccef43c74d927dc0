/*
 * On connect, stores the player service, refreshes playlist state and the now-playing view, then
 * reconciles the playlists. An empty player takes this screen's playlist, and a player holding a
 * different list replaces the screen's playlist and adapter. Either case reloads the player and
 * sets autoplay from Radio56890.debugEnabled. Disconnect only clears serviceBound and leaves
 * audioService set.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection4 implements ServiceConnection
{
	final Radio56890 radio;

	RadioServiceConnection4(Radio56890 r)
	{
		radio = r;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		radio.serviceBound = true;
		Playlist.refreshState();
		radio.updateNowPlaying();
		// The progress ticker starts only for a player paused on this screen's playlist.
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
			radio.progressTicker.start();
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist playlist = radio.audioService.getPlaylist();
			if (playlist == null || playlist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reload();
				radio.audioService.setAutoPlay(Radio56890.debugEnabled);
			} else
			if (radio.playlist.isDifferentFrom(playlist))
			{
				radio.playlist = playlist;
				radio.audioService.reload();
				radio.audioService.setAutoPlay(Radio56890.debugEnabled);
				PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
				if (playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
			// The flag is cleared before playTrack(0), so the first track is started once rather
			// than on every reconnect.
			if (radio.needsPlaylistSync)
			{
				radio.needsPlaylistSync = false;
				radio.playTrack(0);
				return;
			}
		}
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		radio.serviceBound = false;
	}
}
