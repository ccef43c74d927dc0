/*
 * Connects the playback service to a Radio56880 screen, refreshes playback state and UI, then
 * reconciles playlists. An empty service playlist is filled from the screen's own. A matching one
 * replaces the screen's copy and its adapter's, so both share one object. A different non-empty
 * one is left alone. Disconnecting only clears serviceBound and keeps the old service reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

final class SecondaryPlaybackConnection
implements ServiceConnection {
    final Radio56880 radio;

    SecondaryPlaybackConnection(Radio56880 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.radio.serviceBound = true;
        Radio56880.refreshPlaybackState();
        this.radio.refreshPlaybackUi();
        // A paused service that is playing this playlist gets its elapsed time shown on reconnect.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            // Both the ticker and the text view must exist; if either is null, the blink keeps
            // running and the view is left as it was.
            if (this.radio.elapsedTicker != null && this.radio.elapsedText != null) {
                this.radio.elapsedTicker.stopBlinking();
                this.radio.elapsedText.setVisibility(View.VISIBLE);
            }
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                // Both reconciling branches turn autoplay off after the hand-over, so attaching
                // never starts playback by itself here.
                this.radio.audioService.setAutoPlay(false);
            } else if (this.radio.playlist.matches(playlist)) {
                this.radio.playlist = playlist;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoPlay(false);
                this.radio.getPlaylistMode();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            this.radio.getPlaylistMode();
            // When pendingSync is set, track 0 is played once and the flag is reset afterwards, so
            // a later reconnect does not replay it.
            if (this.radio.pendingSync) {
                this.radio.playTrack(0);
                this.radio.pendingSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // audioService keeps its old reference; only the bound flag drops.
        this.radio.serviceBound = false;
    }
}
