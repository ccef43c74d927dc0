package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the second screen. It adopts or hands over the playlist and restores list
 * state.
 */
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
        // The binder must be a ServiceBinder holding an AudioService, or the cast throws.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio56889.checkState();
        radio.refreshPlayerViews();
        // Playback resumes only when the service is in Paused and resuming is requested.
        if(radio.audioService != null && radio.shouldResumePlayback() && radio.audioService.getState() == PlayerState.Paused)
            Radio56889.resumePlayback(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the screen's playlist and id.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                AudioService radioaudioservice = radio.audioService;
                radioaudioservice.setPlaylistId(Radio56889.currentPlaylistId());
            } else
            if(radio.playlist.hasSameItems(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.preparePlaylist();
                AudioService radioaudioservice1 = radio.audioService;
                radioaudioservice1.setPlaylistId(Radio56889.currentPlaylistId());
                Radio56889.currentPlaylistId();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.updatePlaylist(playlist);
            }
            Radio56889.currentPlaylistId();
            // Restoring runs only after the playlist is settled.
            if(radio.restoreSelection)
            {
                Radio56889.restoreListState(radio);
                Radio56889.restoreSelectionState(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    final Radio56889 radio;
}
