package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and makes the activity playlist agree with the service playlist.
 */
final class PlaybackServiceConnectionB implements ServiceConnection {
    final Radio56926 radio;

    PlaybackServiceConnectionB(Radio56926 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName classname, IBinder iservice) {
        radio.audioService = (AudioService) ((ServiceBinder) iservice).getService();
        radio.serviceBound = true;

        // Now Playing info
        Radio56926.showsCurrentTime();
        radio.updateNowPlaying();

        // If our playlist is active and it's currently paused, restore the paused state
        if (radio.audioService != null) {
            if (radio.isServiceOnPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
                radio.positionTicker.start();
            }
        }

        // Playlist sync needs both sides; a null playlist leaves the service's playlist untouched.
        if (radio.playlist == null || radio.audioService == null) return;

        // If the service has a playlist, take it
        Playlist existing = radio.audioService.getPlaylist();
        // A non-empty service playlist wins over the activity's own list, so playback in progress
        // is kept.
        if (existing != null && existing.size() != 0) {
            // Apply it to the activity
            if (radio.playlist.isDifferentFrom(existing)) {
                radio.playlist = existing;
                radio.audioService.reloadPlaylist();
                radio.audioService.setAutoPlay(Radio56926.hasSeekBar());
                Radio56926.hasSeekBar();

                // Notify view
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(existing);
            }
        } else {
            // If the service doesn't currently have a playlist, make sure it has our current list.
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.reloadPlaylist();
            radio.audioService.setAutoPlay(Radio56926.hasSeekBar());
        }

        Radio56926.hasSeekBar();

        // Update the ListView now we have something to put in it
        if (radio.pendingRestore) {
            radio.playTrack(0);
            radio.pendingRestore = false;
        }
    }

    public final void onServiceDisconnected(ComponentName classname) {
        radio.serviceBound = false;
    }

}
