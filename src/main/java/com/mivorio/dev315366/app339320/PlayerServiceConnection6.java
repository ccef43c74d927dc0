/*
 * On connect, takes the AudioService from the binder, marks it bound and refreshes the playback
 * UI, starting the progress ticker if the service is paused on this screen's playlist. It then
 * reconciles playlists. A service with no playlist, or an empty one, receives this screen's
 * playlist and starts playing. A matching playlist is adopted, so the screen and its adapter use
 * the service's instance. A pending sync then plays track 0. Disconnect clears only the bound flag
 * and keeps the service reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection6 implements ServiceConnection {
    final Radio56899 radio;

    PlayerServiceConnection6(Radio56899 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        Playlist.refreshState();
        radio.updatePlaybackUi();
        if (radio.audioService != null && radio.isServiceOnThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            radio.progressTicker.start();
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // In both branches, play starts before the repeat mode is applied; a non-matching,
            // non-empty service playlist is left untouched.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.play();
                radio.audioService.setRepeatMode(Radio56899.getRepeatMode());
            } else if (radio.playlist.matches(playlist)) {
                // The service's own instance replaces the screen's, so later changes made by the
                // service are seen here.
                radio.playlist = playlist;
                radio.audioService.play();
                radio.audioService.setRepeatMode(Radio56899.getRepeatMode());
                Radio56899.getRepeatMode();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlist);
            }
            Radio56899.getRepeatMode();
            // The sync flag is consumed once whichever branch ran: track 0 is played and the flag
            // cleared.
            if (radio.playlistNeedsSync) {
                radio.playTrack(0);
                radio.playlistNeedsSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is not nulled here, so code that reads it must also check serviceBound.
        radio.serviceBound = false;
    }
}
