/*
 * Handles the audio service binding for Radio56946. On connection it stores the service, refreshes
 * the playback UI and reconciles the radio's playlist with the one the service holds. An empty
 * service receives the radio's playlist. A matching one replaces the radio's own object, so the
 * radio, adapter and service share it. A non-matching one is left alone. Disconnection only clears
 * serviceBound; the audioService field keeps its reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection56946 implements ServiceConnection {

    final Radio56946 radio;

    PlaybackServiceConnection56946(Radio56946 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = ((AudioService)((ServiceBinder) binder).getService());
        this.radio.serviceBound = true;
        this.radio.updatePlaybackUi();
        // If the service is paused on this playlist, the seek ticker is stopped after the UI
        // update.
        if((this.radio.audioService != null) && (this.radio.isServicePlayingPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused)) {
            this.radio.stopSeekTicker();
        }

        if((this.radio.playlist != null) && (this.radio.audioService != null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.prepare();
                this.radio.audioService.setAutoPlay(false);
            }
            else {
                if(this.radio.playlist.matches(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.prepare();
                    this.radio.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }

            // A pending listNeedsRefresh starts the first track once the playlist is in place. It
            // stays set when the radio has no playlist.
            if(this.radio.listNeedsRefresh) {
                this.radio.playTrack(0);
                this.radio.listNeedsRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
