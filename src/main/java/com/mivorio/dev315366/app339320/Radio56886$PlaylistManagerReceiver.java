/*
 * Handles the Radio56886_PlaylistManager broadcasts that follow the activity's load, expand and
 * save requests. The playlist itself is not in the intent: it is read through the static
 * Radio56886_PlaylistManager.getPlaylist(). It is then given repeat mode OFF and the activity's
 * current playlist mode, adopted, shown and, when the service was on this list, handed to the
 * service. A failed load leads to an expand request, and the refresh spinner is hidden after an
 * expand or an expand error.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56886$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio56886 activity;

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This must be worked out before activity.playlist is replaced, because afterwards the
            // comparison would be made against the new list. A service with no playlist at all
            // also counts as playing this one.
            boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // A freshly loaded list always starts with repeat off, whatever mode the old list had.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.currentPlaylistMode();
            Playlist playlist = Radio56886_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.adoptPlaylist(activity.playlist);
                activity.refreshPlaylistView(activity.getListView());
                // The loaded list is written back to the same JSON file through savePlaylist.
                activity.savePlaylist();
                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                activity.refreshPlaybackUi();
                // The receiver for STATE_CHANGED ignores broadcasts from before the swap, so a
                // track that was already paused gets its timer started here.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startPlaybackTimer();
                }
            }
        } else if ("com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // The activity answers a failed load by building the list again from its resource
            // arrays.
            activity.requestPlaylistExpand();
        } else if ("com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.currentPlaylistMode();
            Playlist playlist = Radio56886_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.adoptPlaylist(activity.playlist);
                activity.refreshPlaylistView(activity.getListView());
                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // The spinner is hidden even when getPlaylist() returned null, so a failed handoff
            // does not leave it running.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // No action needed
        } else if ("com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.ERROR".equals(action)) {
            String s = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (s != null) {
                // The STATUS extra must be the name of a PlaylistStatus constant, or valueOf
                // throws.
                PlaylistStatus playlistManagerStatus = PlaylistStatus.valueOf(s);
                switch (playlistManagerStatus) {
                    // Only an expand error stops the spinner; other error kinds are ignored.
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public Radio56886$PlaylistManagerReceiver(Radio56886 activity) {
        super();
        this.activity = activity;
    }
}
