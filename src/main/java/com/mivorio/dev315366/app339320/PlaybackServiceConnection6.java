/*
 * On connecting, stores the playback service on Radio56949, refreshes the controls and, if this
 * playlist is paused, starts the time blink. It then syncs playlists: an empty service takes the
 * radio's list, and a matching service list replaces the radio's and the adapter's. Both cases
 * reset the service and turn off autoplay.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection6 implements ServiceConnection {

    final Radio56949 radio;

    PlaybackServiceConnection6(Radio56949 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName component, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;

        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;
        radio.updateControls();

        // A paused service on this list blinks its time.
        if (radio.audioService != null && radio.isCurrentPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            radio.progressTicker.startBlinking();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();

            // A null or empty service playlist means nothing is loaded there, so the radio's
            // playlist is handed over.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reset();
                radio.audioService.setAutoPlay(false);
            } else if (radio.playlist.matches(playlist)) {
                // Adopting the service's instance makes the radio and the service share one
                // playlist object.
                radio.playlist = playlist;
                radio.audioService.reset();
                radio.audioService.setAutoPlay(false);

                PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio.getListAdapter();

                if (playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlist);
            }

            // The flag is cleared before playTrack(0), so a pending selection starts the first
            // track only once.
            if (radio.needsSelection) {
                radio.needsSelection = false;
                radio.playTrack(0);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName component) {
        radio.serviceBound = false;
    }
}
