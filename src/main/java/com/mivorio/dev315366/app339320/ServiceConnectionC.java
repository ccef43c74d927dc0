package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and syncs the playlist once connected.
 */
final class ServiceConnectionC
    implements ServiceConnection
{

    ServiceConnectionC(Radio56877 radio56877)
    {
        radio = radio56877;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is expected to be a ServiceBinder wrapping an AudioService; anything else
        // throws ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        Radio56877.refreshUiState();
        radio.updatePlaybackUi();
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused)
            Radio56877.resumePlaybackView(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setPlaylistKey(Radio56877.getPlaylistKey());
            } else
            if(radio.playlist.hasSameContents(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setPlaylistKey(Radio56877.getPlaylistKey());
                Radio56877.getPlaylistKey();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio56877.getPlaylistKey();
            // The track info and list view are reloaded only when a refresh was requested.
            if(radio.needsListRefresh)
            {
                Radio56877.reloadTrackInfo(radio);
                Radio56877.reloadPlaylistView(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceConnected = false;
    }

    final Radio56877 radio;
}
