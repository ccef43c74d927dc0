/*
 * Reacts to the playlist manager service's broadcasts for the radio list activity. A loaded or
 * expanded playlist is fetched from the static holder Radio56885_PlaylistManager.getPlaylist(),
 * given repeat OFF and the activity's current playlist mode, handed to the audio service through
 * syncServicePlaylist, and shown in the list. A failed load calls expandPlaylist, which starts the
 * expand action and shows the refresh spinner; PLAYLIST_EXPANDED and an ERROR_EXPANDING error are
 * the broadcasts that hide it again. autoStart is computed from the service's playlist before
 * activity.playlist is replaced, so it compares the service against the old playlist.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56885$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio56885 activity;

    public Radio56885$PlaylistManagerReceiver(Radio56885 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(intentAction)) {
            // autoStart is true when a service is bound and either has no playlist yet or holds
            // one matching the activity's current playlist; it has to be read before
            // activity.playlist is replaced below.
            boolean autoStart = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(
                            activity.playlist));
            // Repeat is reset to OFF on every load, whatever setRepeatMode stored earlier, while
            // the playlist mode is carried over through getPlaylistMode, which reads the outgoing
            // playlist first.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // A null playlist from the holder leaves the activity's playlist, the list and the
            // service untouched.
            Playlist loaded = Radio56885_PlaylistManager.getPlaylist();
            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // Order: sync with the service first, then rebuild the list (which restores the
                // saved scroll and starts a PlaylistLoadTask56885), then write the playlist back
                // to its file.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Only this branch saves; the expand request already sets SAVE_AFTER_EXPANDING for
                // the expanded case.
                activity.savePlaylist();
                if (autoStart) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshNowPlaying();
                // If this playlist is playing but paused, the ticker is restarted, matching the
                // Paused handling in the audio receiver.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.timeUpdater != null) {
                        activity.timeUpdater.start();
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(intentAction)) {
            // No stored playlist could be used, so one is built from the bundled resource arrays
            // instead.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(intentAction)) {
            boolean autoStart = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(
                            activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expanded = Radio56885_PlaylistManager.getPlaylist();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (autoStart) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the holder returns no expanded playlist.
            activity.hideRefreshSpinner();
        } else if ("com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(intentAction)) {
        } else if ("com.mivorio.dev315366.app339320.Radio56885.PlaylistManager.broadcast.ERROR"
                .equals(intentAction)) {
            String statusStr = intent
                    .getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            // A missing status extra is ignored; a present one must name a PlaylistStatus constant
            // or valueOf throws. Only ERROR_EXPANDING needs action: clearing the spinner
            // expandPlaylist showed.
            if (statusStr != null) {
                PlaylistStatus status = PlaylistStatus
                        .valueOf(statusStr);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshSpinner();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
