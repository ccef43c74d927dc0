/*
 * Handles the playback service connecting to a Radio56904 screen. It stores the service, marks it
 * bound, refreshes the now-playing and control views, and restarts blinking when this screen's
 * playlist is active and paused. It then reconciles playlists: a service with none takes the
 * screen's, and a differing service list replaces the screen's. A pending cache refresh runs last,
 * once the playlists agree. Disconnection only clears the bound flag.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection13 implements ServiceConnection {
    final Radio56904 radio;

    AudioServiceConnection13(final Radio56904 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // Any binder that is not a ServiceBinder throws ClassCastException here.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;

        radio.updateNowPlaying();
        radio.refreshControls();

        if ((radio.audioService != null) && (radio.isPlaylistActive()) && (radio.audioService.getPlayerState() == PlayerState.Paused)) {
            radio.startBlinking();
        }

        if ((radio.playlist != null) && (radio.audioService != null)) {
            final Playlist current = radio.audioService.getPlaylist();

            // Service has no playlist
            if ((current == null) || (current.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);

                // Cause the new item to be loaded
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio56904.getRepeatMode());
            } else {
                if (radio.playlist.differsFrom(current)) {
                    // The service's list wins over the screen's. The screen adopts it, and the
                    // adapter is repointed so the visible list matches.
                    radio.playlist = current;
                    radio.audioService.refresh();
                    radio.audioService.setRepeatMode(Radio56904.getRepeatMode());
                    Radio56904.getRepeatMode();

                    final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(current);
                    }
                }
            }

            Radio56904.getRepeatMode();

            if (radio.pendingListRefresh) {
                radio.buildCacheRefreshTask();
                radio.executeTask();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        radio.serviceBound = false;
    }
}
