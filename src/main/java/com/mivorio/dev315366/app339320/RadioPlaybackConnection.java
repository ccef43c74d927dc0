/*
 * On binding, stores the playback service on the Radio56873 screen and updates the playback UI. It
 * starts the progress timer when the service is paused on this screen's playlist, then reconciles
 * the screen's playlist with the service's. A pending sync then plays the first track once.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlaybackConnection implements ServiceConnection {
    final Radio56873 radio;

    RadioPlaybackConnection(Radio56873 radio) {
        super();
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName classname, IBinder service) {
        this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.radio.isBound = true;
        Radio56873.showsCurrentTime();
        this.radio.updatePlaybackUi();
        // Only a paused player on this screen's playlist starts the timer; a playing or stopped
        // one does not.
        if(this.radio.audioService != null && this.radio.isPlayingCurrentPlaylist() && this.radio.audioService.getPlayerState() == PlayerState.Paused) {
            Radio56873.startProgressTimer(this.radio);
        }

        if(this.radio.playlist != null && this.radio.audioService != null) {
            Playlist loadedPlaylist = this.radio.audioService.getPlaylist();
            // If the service already holds a non-empty playlist that containsPlaylist accepts, that list
            // replaces the local one. Otherwise, including when it is empty or null, the local
            // playlist is pushed to the service.
            if(loadedPlaylist != null && loadedPlaylist.size() != 0) {
                // A non-empty service playlist that containsPlaylist rejects leaves both sides
                // untouched, with no reset and no change to auto play.
                if(this.radio.playlist.containsPlaylist(loadedPlaylist)) {
                    // The screen takes the service's playlist object, so both work on one list;
                    // the adapter is repointed to it when there is one.
                    this.radio.playlist = loadedPlaylist;
                    this.radio.audioService.reset();
                    this.radio.audioService.setAutoPlay(Radio56873.isSeekable());
                    Radio56873.isSeekable();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(loadedPlaylist);
                    }
                }
            }
            else {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.reset();
                this.radio.audioService.setAutoPlay(Radio56873.isSeekable());
            }

            Radio56873.isSeekable();
            // The first track is played and the flag cleared, so each request fires once; the
            // check is skipped when the screen has no playlist.
            if(this.radio.pendingSync) {
                Radio56873.playFirstTrack(this.radio);
                Radio56873.clearPendingSync(this.radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName classname) {
        this.radio.isBound = false;
    }
}
