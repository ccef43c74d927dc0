/*
 * Once the audio service binds, stores it on the activity, refreshes the playback controls and
 * reconciles the two playlists: the service receives the activity's list if it holds none, or the
 * activity adopts the service's list when they match. A pending restore then plays the first
 * track. Disconnection only clears the connected flag.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 *
 * Service connection for audio service
 *
 */
final class AudioServiceConnection56935 implements ServiceConnection
{
    final Radio56935 radio;

    AudioServiceConnection56935(Radio56935 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        Playlist playlist;
        PlaylistAdapter adapter;

        // The binder must be a ServiceBinder, or this cast throws.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceConnected = true;

        radio.refreshPlaybackUi();

        if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
            radio.audioService.getState() == PlayerState.Paused) {
            radio.progressTimer.startBlinking();
        }

        if (radio.playlist != null && radio.audioService != null) {
            playlist = radio.audioService.getPlaylist();

            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(false);
            } else if (radio.playlist.matches(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(false);

                adapter = (PlaylistAdapter)radio.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            if (radio.pendingListRestore) {
                radio.playTrack(0);
                radio.pendingListRestore = false;
            }
        }
    }


    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceConnected = false;
    }
}
