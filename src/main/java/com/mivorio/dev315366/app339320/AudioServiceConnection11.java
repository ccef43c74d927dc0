/*
 * Links a Radio56901 activity to the bound audio service and reconciles their playlists. On
 * connect it stores the service, marks it bound, and refreshes the screen and the now-playing
 * info. It also resumes playback when the activity is playing a playlist and the service is
 * paused. Then, when the activity has a playlist, it gives that playlist to a service that has
 * none, or takes the service's playlist when hasChangedFrom reports a difference. On disconnect
 * only serviceBound is cleared, and the audioService reference stays set.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection11 implements ServiceConnection {

    // Fields.............................................

    final Radio56901 radio;

    // Constructors.......................................

    AudioServiceConnection11(Radio56901 radio) {
        this.radio = radio;
    }

    // Overridden Methods.................................

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder whose service is an AudioService, or these casts
        // throw ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        radio.serviceBound = true;
        Radio56901.syncUi();
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            Radio56901.resumePlayback(radio);
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.start();
                radio.audioService.setAutoPlay(Radio56901.getCurrentIndex());
            } else
                if (radio.playlist.hasChangedFrom(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.start();
                    radio.audioService.setAutoPlay(Radio56901.getCurrentIndex());
                    Radio56901.getCurrentIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            Radio56901.getCurrentIndex();
            if (radio.refreshOnResume) {
                Radio56901.restorePlaylistView(radio);
                Radio56901.restoreSeekPosition(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceBound = false;
    }
}
