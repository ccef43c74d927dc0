/*
 * Handles the playback service connecting to a Radio56905 screen. The service is stored and
 * flagged bound, the playback views and play buttons are refreshed from its playing state, and
 * blinking restarts for a paused playlist that belongs to this screen. Playlists are then
 * reconciled: a service whose list is null or empty takes the screen's, otherwise a differing
 * service list replaces the screen's. Disconnection only clears the bound flag.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionRadio implements ServiceConnection {
    final Radio56905 radio;

    AudioServiceConnectionRadio(final Radio56905 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;

        radio.updatePlaybackUi();
        radio.updatePlayButtons(radio.audioService.isPlaying());

        // A paused player gets its elapsed time blinking again, as the Paused broadcast does.
        if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getPlayerState() == PlayerState.Paused)) {
            radio.startBlinking();
        }

        if ((radio.playlist != null) && (radio.audioService != null)) {
            final Playlist current = radio.audioService.getPlaylist();

            // Service has no playlist
            if ((current == null) || (current.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);

                // Cause the new item to be loaded
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(false);
            } else {
                // Lists that do not differ leave the screen, the service and the adapter
                // untouched.
                if (radio.playlist.differsFrom(current)) {
                    radio.playlist = current;
                    radio.audioService.refresh();
                    radio.audioService.setAutoPlay(false);

                    // Force the list to refresh
                    final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(current);
                    }
                }
            }

            // A deferred list refresh waits until this point, so it reads the reconciled playlist
            // rather than the one the screen had before binding.
            if (radio.pendingRefresh) {
                radio.refreshList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        radio.serviceBound = false;
    }
}
