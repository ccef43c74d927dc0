/*
 * Connects Radio56892 to its AudioService. On connect it stores the service, refreshes the
 * now-playing display and reconciles the activity's playlist with the one the service holds, then
 * starts track 0 if a sync was pending. A matching service playlist replaces the activity's copy
 * and is passed to the list adapter; an empty or absent one is replaced by the activity's
 * playlist. On disconnect only serviceConnected is cleared, so audioService keeps its last
 * reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8 implements ServiceConnection {
    final Radio56892 activity;

    AudioServiceConnection8(Radio56892 act) { activity = act; }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast expects a ServiceBinder; any other binder type throws ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
        Playlist.refreshState();
        activity.updateNowPlaying();

        // While the service is paused on this same playlist, the time display blinks.
        if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
                activity.audioService.getState() == PlayerState.Paused) {
            Radio56892.hideProgressTicker(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPlaylist = activity.audioService.getPlaylist();
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                // When the two playlists do not match, nothing is pushed either way and the
                // service keeps its own playlist.
                if (activity.playlist.matches(svcPlaylist)) {
                    activity.playlist = svcPlaylist;
                    activity.audioService.updatePlaylistState();
                    activity.audioService.setAutoPlay(Radio56892.sortOrderEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylistState();
                activity.audioService.setAutoPlay(Radio56892.sortOrderEnabled);
            }


            // A sync requested before binding starts the first track, once.
            if (activity.needsServiceSync) {
                // The flag is cleared before playTrack(0) so a repeated onServiceConnected does
                // not start the first track again.
                activity.needsServiceSync = false;
                activity.playTrack(0);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) { activity.serviceConnected = false; }
}
