/*
 * On connect, Radio56891 stores the player service, refreshes playlist state and its playback UI,
 * and syncs playlists with the player. The player gets the screen's list if its own is null or
 * empty. If the player's list differs, it replaces the screen's list and adapter. Both cases
 * reload and set autoplay from Radio56891.firstLaunch. Disconnect clears only serviceBound.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnectionB2 implements ServiceConnection
{
	final Radio56891 radio;

	RadioServiceConnectionB2(Radio56891 r)
	{
		radio = r;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		radio.serviceBound = true;
		Playlist.refreshState();
		radio.updatePlaybackUi();
		// The ticker is started only when the player is paused on this screen's playlist.
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
			Radio56891.startTicker(radio);
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist playlist = radio.audioService.getPlaylist();
			if (playlist == null || playlist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reload();
				radio.audioService.setAutoPlay(Radio56891.firstLaunch);
			} else
			if (radio.playlist.isDifferentFrom(playlist))
			{
				radio.playlist = playlist;
				radio.audioService.reload();
				radio.audioService.setAutoPlay(Radio56891.firstLaunch);
				PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
				if (playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
			// The pending refresh is cleared before the first track plays, so it runs once per
			// request.
			if (radio.pendingListRefresh)
			{
				Radio56891.clearPendingListRefresh(radio);
				Radio56891.playFirstTrack(radio);
				return;
			}
		}
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		radio.serviceBound = false;
	}
}
