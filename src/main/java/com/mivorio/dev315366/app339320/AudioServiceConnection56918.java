package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, adopts the audio service and lines its playlist up with the one this screen shows.
 */
final class AudioServiceConnection56918 implements ServiceConnection {
    final Radio56918 radio;

    AudioServiceConnection56918(Radio56918 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This cast requires the service to hand back a ServiceBinder, or it throws
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceConnected = true;
        radio.updatePlaybackUi();
        // A service paused on this screen's playlist starts the time ticker.
        if (radio.audioService != null && radio.isPlayingPlaylist()
                && radio.audioService.getState() == PlayerState.Paused) {
            Radio56918.revealTime(radio);
        }
        // Without both a playlist and a service, neither branch runs and a pending playback sync
        // stays pending.
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An empty service takes this screen's playlist; one that plays this screen's playlist
            // is adopted, with the list showing it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                // Both branches set auto-play from Radio56918.isSeekable() after syncing, so
                // either path leaves the service in the same mode.
                radio.audioService.setAutoPlay(Radio56918.isSeekable());
            } else if (radio.playlist.isSame(servicePlaylist)) {
                // This shares the service's instance rather than keeping a separate equal copy.
                radio.playlist = servicePlaylist;
                radio.audioService.syncPlaylist();
                radio.audioService.setAutoPlay(Radio56918.isSeekable());
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // A playback sync that waited for the service runs once the playlists match.
            if (radio.pendingPlaybackSync) {
                radio.playTrack(0);
                // The flag is cleared only after playTrack(0) returns, so each request starts the
                // first track once.
                radio.pendingPlaybackSync = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }
}
