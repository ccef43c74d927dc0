/*
 * Applies results from the Radio56883_PlaylistManager service to the activity. On a loaded or
 * expanded result it takes the playlist the manager exposes statically, sets repeat OFF and the
 * activity's playlist mode, hands it to the audio service and rebuilds the list. A loaded playlist
 * is also saved again, and if paused playback of it is in progress the track info timer restarts.
 * A not-loaded result starts an expansion, whose outcome later arrives as PLAYLIST_EXPANDED. Both
 * the end of an expansion and an ERROR_EXPANDING status clear the refresh indicator.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56883$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio56883 activity;

    public Radio56883$PlaylistManagerReceiver(Radio56883 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app339320.Radio56883.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one. It is true when the service has no playlist and false when no
            // service is bound, which keeps the later audioService calls inside the
            // sameAsCurrentPlaylist branch from running on null.
            boolean sameAsCurrentPlaylist = 
                    activity.audioService != null
                    && (activity.audioService.getPlaylist() == null 
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Repeat is forced OFF on every load, whatever repeat mode setRepeatMode last stored
            // in preferences.
            final RepeatMode playlistRepeatMode = RepeatMode.OFF;
            final PlaylistMode playlistPlayMode = activity.getPlaylistMode();

            // The loaded playlist comes from a static getter on the manager, not from the intent;
            // null leaves the activity's playlist untouched.
            final Playlist resultPlaylist = Radio56883_PlaylistManager.getCurrentPlaylist();
            if (resultPlaylist != null) {

                activity.playlist = resultPlaylist;
                activity.playlist.setRepeatMode(playlistRepeatMode);
                activity.playlist.setMode(playlistPlayMode);

                // syncServicePlaylist already hands the playlist to a bound service unless it
                // returns early. The later setPlaylist and applyPlaylist calls repeat the handover
                // only when the old playlist matched.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Writes the freshly loaded playlist back through the manager, which answers with
                // PLAYLIST_SAVED.
                activity.savePlaylist();
                if (sameAsCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }

                activity.refreshPlaybackState();

                // Mirrors the Paused case of the audio receiver: if this playlist is paused in the
                // service, the track info timer is restarted after the refresh.
                if (activity.audioService != null) {
                    if (activity.isPlayingThisPlaylist()) {
                        if (activity.audioService.getState() == PlayerState.Paused) {
                            activity.startTrackInfoLoader();
                        }
                    }
                }
            }

        } else if ("com.mivorio.dev315366.app339320.Radio56883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

        	// The playlist wasn't saved last time, so we will expand from scratch.
            activity.expandPlaylist();

        } else if ("com.mivorio.dev315366.app339320.Radio56883.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Same check as for a loaded playlist, taken before the activity's playlist is
            // replaced.
            boolean sameAsCurrentPlaylist = 
                    activity.audioService != null
                    && (activity.audioService.getPlaylist() == null 
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            final RepeatMode playlistRepeatMode = RepeatMode.OFF;
            final PlaylistMode playlistPlayMode = activity.getPlaylistMode();

            final Playlist resultPlaylist = Radio56883_PlaylistManager.getCurrentPlaylist();
            if (resultPlaylist != null) {

                activity.playlist = resultPlaylist;
                activity.playlist.setRepeatMode(playlistRepeatMode);
                activity.playlist.setMode(playlistPlayMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (sameAsCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }

            }
            // Runs whether or not a playlist came back, so the refresh indicator is cleared even
            // when the result is null.
            activity.hideRefreshing();

        } else if ("com.mivorio.dev315366.app339320.Radio56883.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.mivorio.dev315366.app339320.Radio56883.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusValue = 
                    intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (statusValue != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING has an effect, and every other status is ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshing();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
