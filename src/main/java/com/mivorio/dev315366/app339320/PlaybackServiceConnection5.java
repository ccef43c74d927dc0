package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service, then either hands it this playlist or adopts the service's own
 * matching playlist.
 */
final class PlaybackServiceConnection5 implements ServiceConnection {
    final Radio56939 owner;

    PlaybackServiceConnection5(Radio56939 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        owner.bound = true;
        owner.updatePlaybackState();

		// If the playback service is bound to this playlist and is paused, restore the paused state.
		if ((owner.audioService != null) && (owner.isPlayingThisPlaylist()) &&
				(owner.audioService.getState() == PlayerState.Paused))
			owner.hideProgress();

		// Sync up with the playback service.
		if ((owner.playlist != null) && (owner.audioService != null)) {
			Playlist p = owner.audioService.getPlaylist();
			// An empty or missing service playlist is replaced with ours so playback starts from
			// this screen's list.
			if ((p == null) || (p.size() == 0)) {
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
				owner.audioService.setAutoPlay(false);
			} else {
				if (owner.playlist.matches(p)) {
					// Adopting the service's instance keeps both sides sharing one playlist
					// object, and the adapter is pointed at it.
					owner.playlist = p;
					owner.audioService.refresh();
					owner.audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(p);
				}
			}

			// A pending restore waits for the connection, then starts track 0 once.
			if (owner.pendingRestore) {
				owner.playTrack(0);
				owner.pendingRestore = false;
			}
		}
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        owner.bound = false;
    }
}
