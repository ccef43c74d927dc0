/*
 * Applies the playlist manager's broadcasts to the activity. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * both take Radio56928_PlaylistManager.getCurrentPlaylist() as the activity's playlist, force
 * repeat off, keep the current shuffle mode, align it with the service and rebuild the list. The
 * loaded path also saves the playlist and refreshes the player controls, while the expanded path
 * clears the refresh spinner. PLAYLIST_NOT_LOADED starts an expansion instead, and an ERROR
 * broadcast with status ERROR_EXPANDING only clears the spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56928$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio56928 activity;

    public Radio56928$PlaylistManagerReceiver(Radio56928 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Action strings here must match the filter registered in Radio56928.onStart; an action
        // missing from that filter never reaches this method.
        if ("com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Hand the playlist to the service only if it has none or already uses this one.
            boolean needsForcedReset = !(activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService
                    .getPlaylist().hasSameSource(activity.playlist)));

            // needsForcedReset, computed above before the playlist field changes, is true when the
            // service is bound and has either no playlist or one with the same source as the old
            // activity playlist; a service playing another source keeps its playlist. Repeat is
            // always reset to OFF, while getPlaylistMode still reads the old playlist's shuffle
            // setting.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = activity.getPlaylistMode();

            // A null playlist from the manager skips every later step, including the save and the
            // UI refresh.
            Playlist playlistUriTrack = Radio56928_PlaylistManager.getCurrentPlaylist();
            if (playlistUriTrack != null) {

                activity.playlist = playlistUriTrack;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                // Adjust playlist to match service.
                activity.syncPlaylistWithService(activity.playlist);

                // refreshList swaps the playlist into the adapter, and it may auto-start the first
                // track when needsListRefresh is set.
                activity.refreshList(activity.getListView());
                // Writes the newly loaded playlist back through the manager's SAVE action.
                activity.savePlaylist();

                if (needsForcedReset) {
                    // needsForcedReset is true only when audioService was non-null, which this
                    // dereference relies on.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                activity.refreshPlaybackUi();

                // If the service sits paused on this playlist, the progress timer restarts,
                // matching what a Paused state broadcast does.
                if (activity.audioService != null && activity.isPlayingPlaylist() && (activity.audioService.getState() == PlayerState.Paused)) {
                    activity.startProgressTimer();
                }
            }

        } else if ("com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Best effort to get a new playlist.
            activity.expandPlaylist();

        } else if ("com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {

            // Hand the playlist to the service only if it has none or already uses this one.
            boolean needsForcedReset = !(activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService
                    .getPlaylist().hasSameSource(activity.playlist)));

            // Same replacement as the loaded path but without savePlaylist, because expandPlaylist
            // already asks the manager to save after expanding.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = activity.getPlaylistMode();

            Playlist playlistUriTrack = Radio56928_PlaylistManager.getCurrentPlaylist();
            // Only the playlist handoff depends on a non-null result; the spinner below is hidden
            // either way, so a failed expansion does not leave it spinning.
            if (playlistUriTrack != null) {

                activity.playlist = playlistUriTrack;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                // Adjust playlist to match service.
                activity.syncPlaylistWithService(activity.playlist);

                activity.refreshList(activity.getListView());

                if (needsForcedReset) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }

            // No longer expanding it
            activity.hideRefreshProgress();

        } else if ("com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do

        // Something went wrong when loading or expanding the playlist
        } else if ("com.mivorio.dev315366.app339320.Radio56928.PlaylistManager.broadcast.ERROR".equals(action)) {
            // STATUS must name a PlaylistStatus constant, because valueOf throws for any other
            // string; a missing extra is ignored. Only ERROR_EXPANDING clears the spinner, and
            // every other status changes nothing.
            String statusString = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
