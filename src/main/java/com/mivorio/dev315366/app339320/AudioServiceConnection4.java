/*
 * Connects Radio56928 to the bound audio service. On connect it stores the service taken from the
 * binder, sets serviceConnected, refreshes the playback UI, and restarts the progress timer when
 * the service is paused on this playlist. It then reconciles the activity's playlist with the
 * service's playlist. On disconnect only serviceConnected is cleared, and the audioService
 * reference is left as it was.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection
{
    final Radio56928 radio;

    AudioServiceConnection4(Radio56928 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The casts require the binder to be a ServiceBinder whose service is an AudioService; any
        // other binder throws ClassCastException here.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        radio.refreshPlaybackUi();
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused)
            radio.startProgressTimer();
        // An empty service (no playlist, or zero items) receives the activity's playlist and is
        // prepared with auto-play off. A playlist that matches is adopted instead. A non-matching,
        // non-empty service playlist is left alone.
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist == null || playlist.getCount() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                radio.audioService.setAutoPlay(false);
            } else
            if (radio.playlist.matches(playlist))
            {
                // Taking the service's instance makes the activity, the adapter and the service
                // share one Playlist object.
                radio.playlist = playlist;
                radio.audioService.preparePlaylist();
                radio.audioService.setAutoPlay(false);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // This runs after either branch, and even when the playlists differ. It starts track 0
            // once, then clears the flag so a later reconnect does not restart playback.
            if (radio.needsListRefresh)
            {
                radio.playTrack(0);
                radio.needsListRefresh = false;
                return;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService still holds the last reference.
        radio.serviceConnected = false;
    }
}
