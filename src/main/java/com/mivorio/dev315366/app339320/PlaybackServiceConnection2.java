package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * This is the ServiceConnection that is used to create a binding to
 * the AudioService service. See bindService for details
 * 
 * @see Radio56927#bindService
 */
final class PlaybackServiceConnection2 implements ServiceConnection {
    final Radio56927 radio;

    /**
     * Instantiates this connection from the radio activity.
     * @param radio a reference to the radio activity.
     */
    PlaybackServiceConnection2(Radio56927 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Cast the IBinder and get the AudioService instance
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.updateNowPlayingUi();
        // Resume if the service is paused on this activity's playlist
        if (radio.audioService != null) {
            // Resumes only a paused service that is playing this activity's playlist, never one
            // playing another list.
            if (radio.isServicePlayingPlaylist() &&
                radio.audioService.getState() ==
                    PlayerState.Paused) {
                radio.startBlinking();
            }
        }
        // If the service already has a matching playlist, use it
        // instead of our own
        if (radio.playlist != null &&
            radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced with ours; otherwise the service
            // list is adopted only if it matches, so the adapter and service share one instance.
            if (serviceList == null || serviceList.size() == 0) {
                // Hand our playlist to the service
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoPlay(false);
            } else if (radio.playlist.matches(serviceList)) {
                radio.playlist = serviceList;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // Play the first track if a sync was requested
            if (radio.needsSync) {
                radio.playTrack(0);
                radio.needsSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is left set after a disconnect; only the bound flag is cleared.
        radio.serviceBound = false;
    }

} // PlaybackServiceConnection2
