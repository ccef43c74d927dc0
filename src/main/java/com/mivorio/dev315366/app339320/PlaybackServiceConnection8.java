/*
 * Connects the playback service to a Radio56879 screen, refreshes playback state and UI, then
 * reconciles playlists. An empty service playlist is filled from the screen's own. A matching one
 * replaces the screen's copy and its adapter's, so both sides share one object. A different
 * non-empty one is left alone. Disconnecting only clears serviceBound.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection8
implements ServiceConnection {
    final Radio56879 radio;

    PlaybackServiceConnection8(Radio56879 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.radio.serviceBound = true;
        Radio56879.refreshPlaybackState();
        this.radio.syncPlaybackUi();
        // A paused service playing this screen's content gets its time shown once the screen
        // reconnects.
        if (this.radio.audioService != null && this.radio.isPlaybackActive() && this.radio.audioService.getState() == PlayerState.Paused) {
            this.radio.showProgressTime();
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
                this.radio.currentPlayOrder();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            this.radio.currentPlayOrder();
            // When refreshOnAttach is set, track 0 is played once and the flag is reset
            // afterwards, so a later reconnect does not replay it.
            if (this.radio.refreshOnAttach) {
                this.radio.playTrack(0);
                this.radio.refreshOnAttach = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // audioService keeps its old reference; only the bound flag drops.
        this.radio.serviceBound = false;
    }
}
