/*
 * Binds Radio56923 to the AudioService and aligns the two playlists once connected. On connect it
 * stores the service and refreshes the playback UI. It then restarts the progress ticker for a
 * paused player on this playlist. Next it either adopts the service's matching playlist or hands
 * the service its own when the service has none, and finally plays any pending resync.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection22 implements ServiceConnection {
    private final Radio56923 radio;

    PlayerServiceConnection22(Radio56923 radio) {
        this.radio = radio;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.isBound = true;
        radio.refreshPlaybackUi();
        // Only a paused player on this same playlist starts the ticker; playing and stopped states
        // do not.
        if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) &&
                (radio.audioService.getState() == PlayerState.Paused)) {
            radio.progressTicker.start();
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist serverPlaylist = radio.audioService.getPlaylist();
            if ((serverPlaylist != null) && (serverPlaylist.size() != 0)) {
                // A service playlist that does not match is left alone, and the pending resync
                // below still runs.
                if (radio.playlist.matches(serverPlaylist)) {
                    // Adopting the service's instance keeps the screen, the adapter and the
                    // service on one shared Playlist object.
                    radio.playlist = serverPlaylist;
                    radio.audioService.refresh();
                    radio.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serverPlaylist);
                    }
                }
            } else {
                // A null or empty service playlist is replaced by this screen's playlist, with
                // autoplay turned off.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(false);
            }
            // A deferred resync runs now: the first track plays and the flag is cleared.
            if (radio.resyncPending) {
                radio.playTrackAt(0);
                radio.resyncPending = false;
            }
        }
    }

    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its old reference.
        radio.isBound = false;
    }
}
