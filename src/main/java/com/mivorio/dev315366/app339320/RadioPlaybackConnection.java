package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles binding to the playback service and lines the service's playlist up with the one this
 * screen shows.
 */
final class RadioPlaybackConnection implements ServiceConnection {
    final Radio56873 radio;

    RadioPlaybackConnection(Radio56873 radio) {
        super();
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName classname, IBinder service) {
        this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.radio.isBound = true;
        Radio56873.syncState();
        this.radio.updatePlaybackUi();
        // Resumes only when the service is paused on this screen's playlist.
        if(this.radio.audioService != null && this.radio.isPlayingCurrentPlaylist() && this.radio.audioService.u() == PlayerState.Paused) {
            Radio56873.resumePlayback(this.radio);
        }

        if(this.radio.playlist != null && this.radio.audioService != null) {
            Playlist loadedPlaylist = this.radio.audioService.t();
            // If the service already holds a non-empty playlist that a() accepts, that list
            // replaces the local one. Otherwise, including when it is empty or null, the local
            // playlist is pushed to the service.
            if(loadedPlaylist != null && loadedPlaylist.c() != 0) {
                if(this.radio.playlist.a(loadedPlaylist)) {
                    this.radio.playlist = loadedPlaylist;
                    this.radio.audioService.b();
                    this.radio.audioService.c(Radio56873.getCurrentIndex());
                    Radio56873.getCurrentIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if(adapter != null) {
                        adapter.a(loadedPlaylist);
                    }
                }
            }
            else {
                this.radio.audioService.a(this.radio.playlist);
                this.radio.audioService.b();
                this.radio.audioService.c(Radio56873.getCurrentIndex());
            }

            Radio56873.getCurrentIndex();
            // Changes queued while the service was unbound are applied only after the playlists
            // have been synced.
            if(this.radio.pendingSync) {
                Radio56873.loadPendingPlaylist(this.radio);
                Radio56873.applyPendingSync(this.radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName classname) {
        this.radio.isBound = false;
    }
}
