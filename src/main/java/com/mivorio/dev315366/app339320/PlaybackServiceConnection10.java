/*
 * Callback for binding the AudioService to a Radio56896. On connect it stores the service, marks
 * it bound, refreshes Playlist state and the playback UI, and starts blinking if the service is
 * paused on this playlist. It then syncs playlists. If the service has none or an empty one, it
 * receives radio.playlist. If both have the same content, radio adopts the service's instance.
 * Both cases refresh the service and set RepeatMode.OFF. Finally a pending sync request plays
 * track 0. Disconnect only clears serviceBound.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection10 implements ServiceConnection {
    final Radio56896 radio;

    PlaybackServiceConnection10(Radio56896 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        Playlist.refreshState();
        this.radio.updatePlaybackUi();
        // Blinking starts only when all three hold: the service exists, it plays this radio's
        // playlist, and its state is Paused.
        if (!(this.radio.audioService == null || !this.radio.isServicePlayingPlaylist() || this.radio.audioService.getState() != PlayerState.Paused)) {
            this.radio.progressTicker.startBlinking();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A null or zero-length service playlist is replaced by the radio's own.
            if (servicePlaylist == null || servicePlaylist.getCount() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (this.radio.playlist.hasSameContent(servicePlaylist)) {
                // Adopting the service's instance, including in the adapter, makes the radio and
                // the service share one playlist object.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refresh();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // This runs even when the playlists differ in content and neither branch above ran.
            // The flag is cleared only after playTrack(0) returns.
            if (this.radio.pendingPlaylistSync) {
                this.radio.playTrack(0);
                this.radio.pendingPlaylistSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // audioService is not cleared here, only the bound flag.
        this.radio.serviceBound = false;
    }
}
