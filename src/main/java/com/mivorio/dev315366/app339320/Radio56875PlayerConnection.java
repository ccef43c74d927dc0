/*
 * Connection for the playback service. On connect it stores the service, marks it bound and
 * refreshes the status, and starts loadingIndicator when this screen's item is paused. It then
 * reconciles playlists: a non-empty service list from the same source replaces the activity's list
 * and the adapter's list, and a null or empty one is replaced by the activity's list.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio56875PlayerConnection implements ServiceConnection {
    final Radio56875 radio;

    Radio56875PlayerConnection(Radio56875 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackStatus();
        // A paused player for this screen makes the time blink once binding is done.
        if (radio.audioService != null && radio.isPlayingHere()) {
            final PlayerState state = radio.audioService.getState();
            if (state == PlayerState.Paused)
                radio.loadingIndicator.start();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            if (serviceList != null && serviceList.size() != 0) {
                // A non-empty service list from another source is left as it is: no list is
                // swapped and nothing is prepared.
                if (radio.playlist.hasSameSource(serviceList)) {
                    radio.playlist = serviceList;
                    radio.audioService.preparePlaylist();
                    radio.audioService.setShowErrors(false);

                    // The adapter gets the same instance, so the list view shows the playlist the
                    // service holds.
                    final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(serviceList);
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                radio.audioService.setShowErrors(false);
            }

            // Track 0 is played only after a playlist sync has been flagged, and the flag is cleared.
            if (radio.pendingPlaylistSync) {
                // This runs whichever playlist branch was taken, as long as a playlist and a
                // service exist.
                radio.playTrack(0);
                radio.pendingPlaylistSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only serviceBound is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
