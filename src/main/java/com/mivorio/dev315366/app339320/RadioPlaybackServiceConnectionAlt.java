/*
 * Binds Radio56903 to the playback service: it stores the service, syncs state and updates the
 * now-playing display. It then reconciles playlists, filling an empty service playlist from the
 * activity or adopting the service's playlist when the two differ. A pending restore runs while
 * initialSyncPending is set. Disconnecting only clears serviceBound.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlaybackServiceConnectionAlt implements ServiceConnection {
    final Radio56903 radio;

    RadioPlaybackServiceConnectionAlt(Radio56903 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.syncServiceState();
        radio.updateNowPlaying();

        if (radio.audioService != null) {
            if (radio.isCurrentPlaylistPlaying()) {
                final PlayerState svcState = radio.audioService.getState();
                // A paused service on this playlist triggers resumePlaybackUi; any other state
                // leaves the UI as updated above.
                if (svcState == PlayerState.Paused) {
                    radio.resumePlaybackUi();
                }
            }
        }

        // Without a playlist and a service there is nothing to reconcile, and the pending restore
        // is skipped too.
        if (radio.playlist == null || radio.audioService == null) return;

        Playlist svcPlaylist = radio.audioService.getPlaylist();
        if (svcPlaylist == null || svcPlaylist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.reloadPlaylist();
            radio.audioService.setAutoPlay(radio.currentTrackIndex());
        } else if (radio.playlist.differsFrom(svcPlaylist)) {
            radio.playlist = svcPlaylist;
            radio.audioService.reloadPlaylist();
            radio.audioService.setAutoPlay(radio.currentTrackIndex());
            radio.currentTrackIndex();

            PlaylistAdapter lv = (PlaylistAdapter) radio.getListAdapter();
            if (lv != null) {
                lv.setPlaylist(svcPlaylist);
            }
        }

        radio.currentTrackIndex();

        if (radio.initialSyncPending) {
            radio.syncPlaylistPosition();
            radio.restorePlaylistState();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
