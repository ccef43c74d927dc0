package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service for this screen and lines up the two playlists. It follows the same
 * steps as the other radio screen's connection.
 */
final class Radio2PlaybackConnection implements ServiceConnection {
    final Radio56874 radio;

    Radio2PlaybackConnection(Radio56874 radio) {
        super();
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName classname, IBinder service) {
        this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.radio.serviceConnected = true;
        Radio56874.syncState();
        this.radio.refreshPlayback();
        // Resumes only when the service is paused while holding this screen's playlist.
        if(this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.u() == PlayerState.Paused) {
            Radio56874.resumePlayback(this.radio);
        }

        if(this.radio.playlist != null && this.radio.audioService != null) {
            Playlist loadedPlaylist = this.radio.audioService.t();
            // A non-empty service playlist that a() accepts replaces the local one. In any other
            // case, the local playlist is pushed to the service.
            if(loadedPlaylist != null && loadedPlaylist.c() != 0) {
                if(this.radio.playlist.a(loadedPlaylist)) {
                    this.radio.playlist = loadedPlaylist;
                    this.radio.audioService.b();
                    this.radio.audioService.c(Radio56874.getCurrentIndex());
                    Radio56874.getCurrentIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if(adapter != null) {
                        adapter.a(loadedPlaylist);
                    }
                }
            }
            else {
                this.radio.audioService.a(this.radio.playlist);
                this.radio.audioService.b();
                this.radio.audioService.c(Radio56874.getCurrentIndex());
            }

            Radio56874.getCurrentIndex();
            // Refreshes queued while the service was unbound run only after the sync above.
            if(this.radio.needsListRefresh) {
                Radio56874.loadPendingPlaylist(this.radio);
                Radio56874.applyPendingSync(this.radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName classname) {
        this.radio.serviceConnected = false;
    }
}
