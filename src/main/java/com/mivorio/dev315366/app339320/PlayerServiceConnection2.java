package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    private final Radio56922 radio;

    PlayerServiceConnection2(Radio56922 radio) {
        this.radio = radio;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;
        // The UI is refreshed first, then a paused session of this playlist is restored.
        Radio56922.ensureServiceState();
        radio.refreshPlaybackUi();
        if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) &&
                (radio.audioService.getState() == PlayerState.Paused)) {
            Radio56922.restorePausedState(radio);
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist serverPlaylist = radio.audioService.getPlaylist();
            if ((serverPlaylist != null) && (serverPlaylist.size() != 0)) {
                // Adopts the service's playlist only when it matches the local one, so the list
                // and the player share the same object.
                if (radio.playlist.matches(serverPlaylist)) {
                    radio.playlist = serverPlaylist;
                    radio.audioService.refresh();
                    radio.audioService.setPlayMode(Radio56922.getSelectedMode());
                    Radio56922.getSelectedMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serverPlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayMode(Radio56922.getSelectedMode());
            }
            Radio56922.getSelectedMode();
            // A resync held back until the service was bound runs now: cache states first, then
            // the playlist.
            if (radio.resyncPending) {
                Radio56922.syncCacheState(radio);
                Radio56922.syncPlaylistState(radio);
            }
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
