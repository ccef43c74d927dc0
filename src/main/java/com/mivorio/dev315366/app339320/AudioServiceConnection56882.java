package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

@SuppressWarnings("synthetic-access")
final class AudioServiceConnection56882 implements ServiceConnection
{
	final Radio56882 activity;

	AudioServiceConnection56882(Radio56882 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		// The binder must be a ServiceBinder holding an AudioService or the cast fails.
		activity.audioService = ((AudioService) ((ServiceBinder) binder).getService());
		activity.serviceConnected = true;
		// The now-playing line and the buttons are brought in line with the service.
		Radio56882.syncPlayerState();
		activity.updateNowPlaying();
		if (activity.audioService != null)
		{
			if (activity.isPlayingThisPlaylist())
			{
				// The paused time is only shown while the service plays this screen's playlist.
				if (activity.audioService.getState() == PlayerState.Paused)
				{
					if (activity.positionTimer != null && activity.currentTimeView != null)
					{
						activity.positionTimer.start();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist service = activity.audioService.getPlaylist();
			// An empty service gets the local playlist, which it does not start by itself.
			if (service == null || service.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				// This only pushes the service's state into the playlist just handed over.
				activity.audioService.preparePlaylist();
				// Cleared so no section starts this list by itself once it has loaded.
				activity.audioService.setAutoPlay(false);
			}
			else
			{
				// Adopt the service's playlist instance when it matches the local one
				if (activity.playlist.matches(service))
				{
					// Sharing the service's instance keeps the list adapter and the service on one
					// object.
					activity.playlist = service;
					activity.audioService.preparePlaylist();
					activity.audioService.setAutoPlay(false);
					Radio56882.restorePosition();
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(service);
					}
				}
			}
			Radio56882.restorePosition();
			// A pending sync is applied only after the playlist has been settled above.
			if (activity.needsSync)
			{
				// needsSync is cleared after use, so a later reconnect does not repeat
				// playTrack(0).
				activity.playTrack(0);
				activity.needsSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		// Only the flag changes; audioService still holds the old reference.
		activity.serviceConnected = false;
	}
}
