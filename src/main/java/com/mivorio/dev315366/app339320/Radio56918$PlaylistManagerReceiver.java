/*
 * Applies Radio56918_PlaylistManager's broadcasts to the activity passed at construction. On
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED it takes the manager's current playlist, forces the default
 * repeat mode and the activity's playlist mode, merges it into the audio service and refreshes the
 * list, then hands it to the service when allowed. LOADED also saves the playlist and refreshes
 * the playback UI, while EXPANDED hides the refresh spinner. NOT_LOADED starts an expansion
 * instead, and an ERROR whose status is ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56918$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio56918 activity;

    public Radio56918$PlaylistManagerReceiver(Radio56918 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56918.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Hand the loaded playlist to the service only when it has none
            // or already plays this activity's playlist.
            boolean changeServicePlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist()
                    .isSame(activity.playlist));
            // changeServicePlaylist was computed before activity.playlist is replaced below, so
            // its isSame test compares the service's playlist with the old activity playlist, not
            // the loaded one. The repeat mode is always reset to the default, while the playlist
            // mode keeps the activity's current choice.
            RepeatMode repeatMode = Radio56918.defaultRepeatMode();
            PlaylistMode queueMode = activity.getPlaylistMode();
            // A null current playlist skips every update below, including the save.
            Playlist loadedPlaylist = Radio56918_PlaylistManager
                    .getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist
                        .setPlaylistMode(queueMode);
                // mergePlaylist may already hand the playlist to the service. The explicit
                // setPlaylist below runs only when the test made before the swap allowed it.
                Radio56918.mergePlaylist(activity, activity.playlist);
                activity.updateList(activity.getListView());
                // Writes the loaded playlist back through the manager's SAVE action under the same
                // file name.
                activity.savePlaylist();
                if (changeServicePlaylist) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                Radio56918.isSeekable();
                Radio56918.showsElapsedTime();
                activity.updatePlaybackUi();
                AudioService audioService = activity.audioService;
                // A paused service that plays this playlist gets its progress ticker stopped,
                // because updatePlaybackUi does not touch the ticker.
                if (audioService != null
                        && activity.isPlayingPlaylist()
                        && audioService
                        .getState() == PlayerState.Paused) {
                    Radio56918.stopProgress(activity);
                }
                Radio56918.isCacheEnabled();
            }
        } else if ("com.mivorio.dev315366.app339320.Radio56918.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A failed load falls back to expanding from the resource arrays, which shows the
            // refresh spinner again.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56918.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // The same steps as LOADED, but without the save and the playback UI refresh. The
            // spinner is hidden whether or not a playlist came back.
            boolean changeServicePlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist()
                    .isSame(activity.playlist));
            RepeatMode repeatMode = Radio56918.defaultRepeatMode();
            PlaylistMode queueMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio56918_PlaylistManager
                    .getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist
                        .setPlaylistMode(queueMode);
                Radio56918.mergePlaylist(activity, activity.playlist);
                activity.updateList(activity.getListView());
                if (changeServicePlaylist) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                Radio56918.isCacheEnabled();
            }
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app339320.Radio56918.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.Radio56918.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            final String statusText = intent
                    .getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws IllegalArgumentException for a status name that PlaylistStatus
                // does not define. Every status other than ERROR_EXPANDING is ignored.
                PlaylistStatus status = PlaylistStatus
                        .valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
