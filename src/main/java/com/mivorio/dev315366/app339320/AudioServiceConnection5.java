/*
 * Connects the screen to the audio service. On connect it stores the service and refreshes the
 * now-playing state, and it starts the time blink if this playlist is paused. It then reconciles
 * the screen's playlist with the service's playlist and may start the first track.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * When the audio service connects, syncs its playlist with this screen and blinks the time while
 * it is paused on this playlist.
 */
final class AudioServiceConnection5 implements ServiceConnection {
    final Radio56941 radio;

    AudioServiceConnection5(Radio56941 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;

        radio.updateNowPlaying();

        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            final PlayerState state = radio.audioService.getState();
            if (state == PlayerState.Paused) {
                radio.startBlinking();
            }
        }

        // Without a local playlist or a service there is nothing to reconcile, and the pendingSync
        // step below is skipped as well.
        if (radio.playlist == null || radio.audioService == null) {
            return;
        }

        Playlist servicePlaylist = radio.audioService.getPlaylist();
        // An absent or empty service playlist is replaced by this screen's playlist, followed by a
        // refresh and the current mode.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
            radio.audioService.setPlaylistMode(radio.currentPlaylistMode());
        } else {
            // When the items match, the screen adopts the service's playlist object and points its
            // adapter at it. When they differ, neither side is changed.
            boolean equalPlaylists = radio.playlist.hasSameItems(servicePlaylist);
            if (equalPlaylists) {
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.setPlaylistMode(radio.currentPlaylistMode());
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }

        // Track 0 is started only when a pending sync was flagged.
        if (radio.pendingSync) {
            radio.playTrack(0);
            // Cleared after the play call, so each flag starts track 0 only once.
            radio.pendingSync = false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Only the bound flag is cleared; audioService keeps its reference.
        radio.serviceBound = false;
    }
}
