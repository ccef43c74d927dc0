/*
 * Once the playback service binds, stores it, marks the connection bound and refreshes the
 * now-playing display. If the service is paused on this playlist, it restarts the progress timer.
 * It then reconciles playlists and may start the first track.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
    final Radio56940 owner;

    PlaybackServiceConnectionAlt(Radio56940 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        owner.serviceBound = true;
        owner.updateNowPlaying();

		// If the playback service is bound to this playlist and is paused, restore the paused state.
		if ((owner.audioService != null) && (owner.isPlayingThisPlaylist()) &&
				(owner.audioService.getState() == PlayerState.Paused))
			owner.progressTimer.start();

		// Sync up with the playback service.
		if ((owner.playlist != null) && (owner.audioService != null)) {
			Playlist p = owner.audioService.getPlaylist();
			// An absent or empty service playlist takes this screen's playlist. Autoplay is turned
			// off in both branches.
			if ((p == null) || (p.size() == 0)) {
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
				owner.audioService.setAutoPlay(false);
			} else {
				if (owner.playlist.matches(p)) {
					// On a match, the screen adopts the service's playlist object, and the adapter
					// is pointed at that same object.
					owner.playlist = p;
					owner.audioService.refresh();
					owner.audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(p);
				}
			}

			if (owner.needsListRefresh) {
				owner.playTrack(0);
				// Cleared after playTrack(0), so one set of the flag starts playback only once.
				owner.needsListRefresh = false;
			}
		}
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; audioService keeps its last value.
        owner.serviceBound = false;
    }
}
