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
    /**
     * Binds the audio service and hands it the activity's playlist when the service has none.
     */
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

        // Precondition: the binder is a ServiceBinder whose service is an AudioService, or the
        // cast throws.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.audioConnected = true;

        Radio56935.access$3700();
        radio.updateNowPlaying();

        // Only when the service is paused on this activity's playlist is the paused branch run.
        if (radio.audioService != null && radio.isPlaylistActive() &&
            radio.audioService.getState() == PlayerState.Paused) {
            Radio56935.access$6300(radio);
        }

        if (radio.playlist != null && radio.audioService != null) {
            playlist = radio.audioService.getPlaylist();

            // An empty or missing service playlist is replaced by the activity's own.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.configure(Radio56935.access$4400());
            } else if (radio.playlist.matches(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.configure(Radio56935.access$4400());
                Radio56935.access$4400();

                adapter = (PlaylistAdapter)radio.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            Radio56935.access$4400();

            // A pending auto select is run only after the playlist has been handed over.
            if (radio.pendingAutoSelect) {
                Radio56935.access$6900(radio);
                Radio56935.access$7000(radio);
            }
        }
    }


    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.audioConnected = false;
    }
}
