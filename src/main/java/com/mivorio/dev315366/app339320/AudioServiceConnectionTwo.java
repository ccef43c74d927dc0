/*
 * Links the Radio56943 screen to the audio playback service. On connect, it stores the service,
 * sets serviceIsBound and refreshes the now-playing display. It then reconciles the screen's
 * playlist with the service's and plays the first track when a refresh is pending. Disconnection
 * clears only the bound flag and leaves audioService set. Every field it touches belongs to the
 * Radio56943 given at construction.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionTwo implements ServiceConnection
{
    final Radio56943    radio;

    AudioServiceConnectionTwo(Radio56943 r)
    {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Any binder that is not a ServiceBinder makes this cast throw. The service is stored
        // first because updateNowPlaying and every later check read radio.audioService.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceIsBound = true;
        radio.updateNowPlaying();
        // The time blinks while the service is paused on this screen's playlist.
        if (radio.audioService != null && radio.isPlayingHere() && radio.audioService.getState() == PlayerState.Paused)
        {
            // This starts the screen's progressUpdater when the service is paused on this screen's
            // playlist.
            radio.progressUpdater.start();
        }
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty service takes over this playlist; otherwise the service's playlist wins.
            if (playlist == null || playlist.size() == 0)
            {
                // An empty or missing service playlist is replaced by this screen's playlist, then
                // playback starts and the default repeat mode is applied.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.play();
                radio.audioService.setRepeatMode(Radio56943.getDefaultRepeatMode());
            } else
            if (radio.playlist.isDifferent(playlist))
            {
                // When the service holds a different playlist, the screen takes it over and
                // updates its list adapter, if one is attached.
                radio.playlist = playlist;
                radio.audioService.play();
                AudioService audioservice = radio.audioService;
                Radio56943 radio56943 = radio;
                audioservice.setRepeatMode(Radio56943.getDefaultRepeatMode());
                Radio56943.getDefaultRepeatMode();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            Radio56943.getDefaultRepeatMode();
            // A pending refresh starts the first track once the service playlist is settled.
            if (radio.refreshPending)
            {
                // This is placed after the playlist decision, so track 0 is from the settled
                // playlist. The flag is reset so a reconnect does not replay it.
                radio.playTrack(0);
                radio.refreshPending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceIsBound = false;
    }
}
