/*
 * Binds a Radio56876 to the audio service. On connect it keeps the service, marks it bound and
 * refreshes the playback UI. For a paused playlist it starts the progress timer. It then
 * reconciles the activity's playlist with the service's before a pending play of the first track.
 * On disconnect it only clears serviceBound.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionB
    implements ServiceConnection
{

    ServiceConnectionB(Radio56876 radio56876)
    {
        radio = radio56876;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder wrapping an AudioService, or the casts throw.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio56876.showsElapsedTime();
        radio.refreshPlaybackUi();
        // When this playlist is paused in the service, the time starts blinking.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused)
            Radio56876.startProgressTimer(radio);
        // When the service holds a different non-empty playlist, neither branch below runs and the
        // service keeps its own list.
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                // A missing or empty service playlist is replaced by the activity's, then
                // refreshed.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoAdvance(Radio56876.showsSeekBar());
            } else
            if(radio.playlist.hasSameContents(playlist))
            {
                // With equal contents the activity adopts the service's instance, so both share
                // one object, and the adapter is pointed at it as well.
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoAdvance(Radio56876.showsSeekBar());
                Radio56876.showsSeekBar();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio56876.showsSeekBar();
            // Track 0 is played only when a refresh was requested, and the request is cleared.
            if(radio.needsListRefresh)
            {
                Radio56876.playFirstTrack(radio);
                Radio56876.clearNeedsListRefresh(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }

    final Radio56876 radio;
}
