/*
 * On binding, stores the playback service on the Radio56874 screen and refreshes the playback
 * display. It starts the time ticker when the service is paused on this screen's playlist, then
 * reconciles the screen's playlist with the service's. A pending request then plays the first
 * track once.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio2PlaybackConnection implements ServiceConnection {
    final Radio56874 radio;

    Radio2PlaybackConnection(Radio56874 radio) {
        super();
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName classname, IBinder service) {
        this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.radio.serviceConnected = true;
        this.radio.refreshPlayback();
        // The time blinks only when the service is paused while holding this screen's playlist.
        if(this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getPlayerState() == PlayerState.Paused) {
            this.radio.progressTicker.start();
        }

        if(this.radio.playlist != null && this.radio.audioService != null) {
            Playlist loadedPlaylist = this.radio.audioService.getPlaylist();
            // A non-empty service playlist from the same source replaces the local one. In any
            // other case, the local playlist is pushed to the service.
            if(loadedPlaylist != null && loadedPlaylist.size() != 0) {
                // If containsPlaylist rejects a non-empty service playlist, neither playlist, the
                // adapter nor auto play is changed.
                if(this.radio.playlist.containsPlaylist(loadedPlaylist)) {
                    // The screen adopts the service's playlist object, so both share one list, and
                    // the adapter is pointed at it as well.
                    this.radio.playlist = loadedPlaylist;
                    this.radio.audioService.applyPlaylist();
                    this.radio.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(loadedPlaylist);
                    }
                }
            }
            else {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.applyPlaylist();
                this.radio.audioService.setAutoPlay(false);
            }

            // Plays from track 0 once and clears the flag, so later reconnects do not restart; it
            // is checked only when both the local playlist and the service exist.
            if(this.radio.needsListRefresh) {
                this.radio.playTrackAt(0);
                this.radio.needsListRefresh = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName classname) {
        this.radio.serviceConnected = false;
    }
}
