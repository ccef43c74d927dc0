/*
 * Does for a Radio56877 what ServiceConnectionB does for Radio56876. It stores the bound
 * AudioService, sets serviceConnected and updates the playback UI, starting refreshController when
 * this playlist is paused. It then reconciles playlists and, if requested, plays track 0. Each
 * playlist handover calls setShouldResume(false).
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionC
    implements ServiceConnection
{

    ServiceConnectionC(Radio56877 radio56877)
    {
        radio = radio56877;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        radio.updatePlaybackUi();
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused)
            radio.refreshController.start();
        if(radio.playlist != null && radio.audioService != null)
        {
            // There are three cases. A missing or empty service playlist takes the activity's.
            // Equal contents make the activity adopt the service's instance and rebind the
            // adapter. A different list is left in the service untouched.
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setShouldResume(false);
            } else
            if(radio.playlist.hasSameContents(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setShouldResume(false);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // Track 0 is played only when a refresh was requested, and the request is cleared.
            if(radio.needsListRefresh)
            {
                radio.playTrack(0);
                radio.needsListRefresh = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // audioService is not cleared here, only serviceConnected.
        radio.serviceConnected = false;
    }

    final Radio56877 radio;
}
