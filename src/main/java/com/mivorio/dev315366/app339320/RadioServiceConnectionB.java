/*
 * Connects a Radio56889 to the AudioService and reconciles playlists. On connect it stores the
 * service, sets serviceBound and refreshes the playback UI. If the service playlist is empty it
 * gets the activity's; if it has the same items, the activity adopts the service's instance and
 * the adapter is updated. In both cases auto-play follows Radio56889.firstLaunch. A pending
 * restoreSelection then starts track 0.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnectionB
    implements ServiceConnection
{

    RadioServiceConnectionB(Radio56889 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Playlist.checkState();
        radio.refreshPlaybackUi();
        // While the service is paused on this list, the time display blinks.
        if(radio.audioService != null && radio.isPlayingFromThisList() && radio.audioService.getState() == PlayerState.Paused)
            radio.startProgressBlink();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // Null and zero-size playlists in the service are treated alike: the activity's list
            // is handed over and prepared.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                AudioService radioaudioservice = radio.audioService;
                radioaudioservice.setAutoPlay(Radio56889.firstLaunch);
            } else
            if(radio.playlist.hasSameItems(playlist))
            {
                // Sharing the service's instance keeps the activity, service and adapter on one
                // playlist object.
                radio.playlist = playlist;
                radio.audioService.preparePlaylist();
                AudioService radioaudioservice1 = radio.audioService;
                radioaudioservice1.setAutoPlay(Radio56889.firstLaunch);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.updatePlaylist(playlist);
            }
            // restoreSelection is cleared before playTrack(0), so a later reconnect does not start
            // the first track again. With differing playlists, only this step runs.
            if(radio.restoreSelection)
            {
                radio.restoreSelection = false;
                radio.playTrack(0);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // audioService is not cleared here; only serviceBound changes.
        radio.serviceBound = false;
    }

    final Radio56889 radio;
}
