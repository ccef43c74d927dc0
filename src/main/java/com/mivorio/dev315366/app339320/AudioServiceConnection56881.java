package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

@SuppressWarnings("synthetic-access")
final class AudioServiceConnection6 implements ServiceConnection
{
	final Radio56881 activity;

	AudioServiceConnection6(Radio56881 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		// The binder must be a ServiceBinder holding an AudioService or the cast fails.
		activity.audioService = ((AudioService) ((ServiceBinder) binder).getService());
		activity.serviceConnected = true;
		// Player state is synced before the UI is updated to match it.
		Radio56881.syncPlayerState();
		activity.updatePlayerUi();
		if (activity.audioService != null)
		{
			if (activity.isInForeground())
			{
				// The paused UI is only shown while the activity is in the foreground.
				if (activity.audioService.getState() == PlayerState.Paused)
				{
					Radio56881.showPausedUi(activity);
				}
			}
		}
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist service = activity.audioService.getPlaylist();
			// An empty service gets the local playlist and the restored start position.
			if (service == null || service.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.preparePlaylist();
				activity.audioService.setStartPosition(Radio56881.restorePosition());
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
					activity.audioService.setStartPosition(Radio56881.restorePosition());
					Radio56881.restorePosition();
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(service);
					}
				}
			}
			Radio56881.restorePosition();
			// A pending sync is applied only after the playlist has been settled above.
			if (activity.needsSync)
			{
				Radio56881.applyPendingSync(activity);
				Radio56881.finishPendingSync(activity);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		activity.serviceConnected = false;
	}
}
