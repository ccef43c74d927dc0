/*
 * Handles Radio56891_PlaylistManager broadcasts for the activity it was built with. On a loaded or
 * expanded playlist, it installs the manager's current playlist in the activity, applies the
 * repeat and shuffle modes, syncs it into the audio service and refreshes the list. Only a load is
 * saved back and followed by a playback UI refresh. A failed load triggers expansion from the
 * resource arrays. Expansion results and expansion errors end the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56891$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio56891 activity;

    public Radio56891$PlaylistManagerReceiver(Radio56891 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // ASSERTION: Callbacks should only happen via named filters
        // so do not code checks for intent.getAction() == null.
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app339320.Radio56891.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before activity.playlist is replaced, so it compares the service against the
            // old playlist: true when the service is bound and either has no playlist or is
            // playing the one being replaced.
            boolean restartPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = Radio56891.getDefaultRepeatMode();
            // Read before activity.playlist is reassigned, so the new list keeps the old list's
            // shuffle mode, or the service's, or SEQUENTIAL when neither exists.
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist loadedPlaylist = Radio56891_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // Sync the playlist loaded by the manager with the one in any existing service
                Radio56891.syncServicePlaylist(activity, activity.playlist);

                Radio56891.refreshList(activity, activity.getListView());

                // Only the load path saves here; expansion is requested with SAVE_AFTER_EXPANDING
                // set.
                activity.savePlaylist();

                // When the service was on the old list, it is moved to the new one even if
                // syncServicePlaylist declined to.
                if (restartPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
                Radio56891.isSeekBarEnabled();
                Radio56891.isPositionShown();
                activity.updatePlaybackUi();
                // The ticker restarts for a paused service, since the Paused broadcast may have
                // come before this list existed.
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlayerState.Paused) {
                        Radio56891.startTicker(activity);
                    }
                }
                Radio56891.isCacheEnabled();
            }

        } else if ("com.mivorio.dev315366.app339320.Radio56891.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be loaded, so it is rebuilt from resources; the outcome
            // arrives as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();

        } else if ("com.mivorio.dev315366.app339320.Radio56891.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean restartPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = Radio56891.getDefaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist loadedPlaylist = Radio56891_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // Sync the playlist loaded by the manager with the one in any existing service
                Radio56891.syncServicePlaylist(activity, activity.playlist);

                Radio56891.refreshList(activity, activity.getListView());

                if (restartPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
                Radio56891.isCacheEnabled();
            }

            // Runs even when the manager returned no playlist, so the spinner started by
            // expandPlaylist always ends.
            activity.hideRefreshProgress();

        } else if ("com.mivorio.dev315366.app339320.Radio56891.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        // We do not need to do anything here

        } else if ("com.mivorio.dev315366.app339320.Radio56891.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR_EXPANDING is acted on. Unknown status names return quietly.
            String statusName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus playlistStatus;
                try {
                    playlistStatus = PlaylistStatus.valueOf(statusName);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (playlistStatus) {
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
