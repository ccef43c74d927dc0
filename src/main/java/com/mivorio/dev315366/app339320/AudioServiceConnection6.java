/*
 * Links the Radio56942 screen to the audio playback service. When the binder arrives, it stores
 * the service on the screen, marks it bound and refreshes playback. It then reconciles the
 * screen's playlist with the service's and starts the first track if a sync is pending.
 * Disconnection clears only the bound flag, so audioService keeps pointing at the last instance.
 * All state it reads and writes lives on the Radio56942 passed to the constructor.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection
{
    final Radio56942    radio;

    AudioServiceConnection6(Radio56942 r)
    {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException. The
        // reference is stored before updatePlayback and the checks below, so they see the
        // connected service.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updatePlayback();
        // The time blinks while the service is paused on this screen's playlist.
        if (radio.audioService != null && radio.isPlayingHere() && radio.audioService.getState() == PlayerState.Paused)
        {
            radio.stopTicker();
        }
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty service takes over this playlist; otherwise the service's playlist wins.
            if (playlist == null || playlist.size() == 0)
            {
                // The service is given this playlist, started, and then set to the default repeat
                // mode, in that order.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.play();
                radio.audioService.setRepeatMode(Radio56942.getDefaultRepeatMode());
            } else
            if (radio.playlist.isDifferent(playlist))
            {
                // The screen adopts the service's playlist and pushes it into the list adapter, so
                // the rows match what the service is playing.
                radio.playlist = playlist;
                radio.audioService.play();
                AudioService audioservice = radio.audioService;
                Radio56942 radio56942 = radio;
                audioservice.setRepeatMode(Radio56942.getDefaultRepeatMode());
                Radio56942.getDefaultRepeatMode();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            Radio56942.getDefaultRepeatMode();
            // A pending sync starts the first track once the service playlist is settled.
            if (radio.pendingSync)
            {
                // This runs after the reconciliation, so index 0 refers to whichever playlist is
                // now in effect. Clearing the flag stops a later reconnect from restarting
                // playback.
                radio.playTrack(0);
                radio.pendingSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }
}
