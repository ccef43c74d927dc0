/*
 * Connects Radio56929 to the bound audio service. On connect it stores the service from the
 * binder, sets serviceBound, updates the now-playing display, and starts the progress ticker when
 * the service is paused on this playlist. It then reconciles the activity's playlist with the
 * service's playlist. On disconnect only serviceBound is cleared, and audioService keeps its last
 * value.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection
{
    final Radio56929 radio;

    AudioServiceConnectionAlt(Radio56929 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder wrapping an AudioService, or these casts throw
        // ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused)
            radio.startProgressTicker();
        // If the service holds no playlist or an empty one, it receives the activity's playlist,
        // prepared with auto-resume off. A matching playlist is adopted instead, and any other
        // non-empty playlist is left untouched.
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist == null || playlist.getCount() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                radio.audioService.setAutoResume(false);
            } else
            if (radio.playlist.matches(playlist))
            {
                // Adopting the service's instance keeps the activity, the adapter and the service
                // on one Playlist object.
                radio.playlist = playlist;
                radio.audioService.preparePlaylist();
                radio.audioService.setAutoResume(false);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // This runs whichever branch ran, including a mismatch. It plays track 0 once and
            // clears needsSync so reconnecting does not start playback again.
            if (radio.needsSync)
            {
                radio.playTrack(0);
                radio.needsSync = false;
                return;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // audioService is not cleared here, only the bound flag.
        radio.serviceBound = false;
    }
}
