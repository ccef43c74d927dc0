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
        // The binder is assumed to be a ServiceBinder. Any other binder type throws
        // ClassCastException here.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        Radio56928.access$3700();
        radio.refreshPlaybackUi();
        // Only a paused player on this screen's playlist triggers this call.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused)
            Radio56928.access$6300(radio);
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty service hands over this screen's playlist. A matching one is adopted
            // instead, so the screen and the adapter share the service's instance.
            if (playlist == null || playlist.getCount() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                radio.audioService.configure(Radio56928.access$4400());
            } else
            if (radio.playlist.matches(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.preparePlaylist();
                radio.audioService.configure(Radio56928.access$4400());
                Radio56928.access$4400();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio56928.access$4400();
            // The return ends the callback. Nothing follows it in this method.
            if (radio.needsListRefresh)
            {
                Radio56928.access$6900(radio);
                Radio56928.access$7000(radio);
                return;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared. audioService keeps its last reference.
        radio.serviceConnected = false;
    }
}
