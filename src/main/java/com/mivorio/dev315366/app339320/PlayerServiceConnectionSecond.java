/*
 * On connect, stores the AudioService, marks it bound, syncs playback state and updates the
 * now-playing display, and restores the paused state when the service is paused on this playlist.
 * It then hands its playlist to a service with none, or an empty one, and starts playback; for a
 * matching playlist, it adopts the service's instance in the screen and the adapter. With
 * refreshPending set, the list position and scroll are restored. Disconnect only clears
 * serviceBound.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionSecond implements ServiceConnection {
    final Radio56900 radio;

    PlayerServiceConnectionSecond(Radio56900 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        Radio56900.syncPlaybackState();
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            Radio56900.restorePausedState(radio);
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // Play is called before setRepeatMode in both branches; a differing, non-empty service
            // playlist is left as it is.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.play();
                radio.audioService.setRepeatMode(Radio56900.getRepeatMode());
            } else if (radio.playlist.matches(playlist)) {
                // Sharing the service's instance keeps the screen in step with changes the service
                // makes.
                radio.playlist = playlist;
                radio.audioService.play();
                radio.audioService.setRepeatMode(Radio56900.getRepeatMode());
                Radio56900.getRepeatMode();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlist);
            }
            Radio56900.getRepeatMode();
            // The restore calls run after reconciliation. refreshPending is not cleared here, so
            // the restore repeats on each reconnect while it stays set.
            if (radio.refreshPending) {
                Radio56900.restoreListPosition(radio);
                Radio56900.restoreScrollPosition(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
