/*
 * Connects a Radio56888 to the AudioService and keeps the activity's playlist in step with it. On
 * connect it stores the service, sets serviceBoundFlag and refreshes the playback UI. If this list
 * is paused in the player, it starts progressTicker. If the service has no playlist it receives
 * the activity's; if it holds one with the same items, the activity adopts the service's instance.
 * Disconnect only clears the flag, so audioService keeps its last value.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection3 implements ServiceConnection
{

    RadioServiceConnection3(Radio56888 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBoundFlag = true;
        Playlist.checkState();
        radio.refreshPlaybackUi();
        if(radio.audioService != null && radio.isPlayingThisList() && radio.audioService.getState() == PlayerState.Paused)
            radio.progressTicker.start();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A null or empty service playlist counts as unset, so the activity's own list is
            // handed over and prepared.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                AudioService radioaudioservice = radio.audioService;
                radioaudioservice.setPlaylistMode(radio.currentShuffleMode());
            } else
            if(radio.playlist.hasSameItems(playlist))
            {
                // The service's instance replaces the activity's, so both refer to one object and
                // the adapter is pointed at it.
                radio.playlist = playlist;
                radio.audioService.preparePlaylist();
                AudioService radioaudioservice1 = radio.audioService;
                radioaudioservice1.setPlaylistMode(radio.currentShuffleMode());
                radio.currentShuffleMode();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.updatePlaylist(playlist);
            }
            // A service playlist with different items is left alone, and the activity keeps its
            // own.
            radio.currentShuffleMode();
            // Only when needsRestore is set is the list view refreshed after the playlist sync.
            if(radio.needsRestore)
            {
                radio.refreshList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBoundFlag = false;
    }

    final Radio56888 radio;
}
