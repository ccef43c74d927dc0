package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * When the audio service connects, syncs its playlist with this screen and resumes paused playback
 * of this playlist.
 */
final class AudioServiceConnection5 implements ServiceConnection {
    final Radio56941 radio;

    AudioServiceConnection5(Radio56941 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws here.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;

        Radio56941.refreshStatus();
        radio.updateNowPlaying();

        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            final PlayerState state = radio.audioService.getState();
            if (state == PlayerState.Paused) {
                radio.resumePlayback();
            }
        }

        // The playlist sync below needs both the local playlist and the service.
        if (radio.playlist == null || radio.audioService == null) {
            return;
        }

        Playlist servicePlaylist = radio.audioService.getPlaylist();
        // An empty or missing service playlist is replaced by the local one.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
            radio.audioService.setPlaylistMode(Radio56941.getStoredPlaylistMode());
        } else {
            // When both hold the same items the service's instance is adopted, so the screen and
            // adapter share one object.
            boolean equalPlaylists = radio.playlist.hasSameItems(servicePlaylist);
            if (equalPlaylists) {
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.setPlaylistMode(Radio56941.getStoredPlaylistMode());
                Radio56941.getStoredPlaylistMode();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }

        Radio56941.getStoredPlaylistMode();

        // The list is redrawn and its position restored only when a refresh was flagged.
        if (radio.needsListRefresh) {
            radio.refreshPlaylistView();
            radio.restoreListPosition();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        radio.serviceBound = false;
    }
}
