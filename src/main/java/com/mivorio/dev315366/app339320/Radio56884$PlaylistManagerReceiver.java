/*
 * Applies the playlist manager service's results to the radio activity. Loaded and expanded
 * playlists are taken from the manager's static current playlist, given repeat OFF and the
 * activity's playlist mode, synced into the audio service and shown in the list. A failed load
 * falls back to expanding the playlist. An expansion result or an expansion error ends the refresh
 * spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56884$PlaylistManagerReceiver extends BroadcastReceiver {

	public Radio56884$PlaylistManagerReceiver(Radio56884 activity1)
	{
		activity = activity1;
	}

	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before activity.playlist is replaced, so it tests the service against the
            // old playlist: true when the service has none or plays the same source.
            boolean needRelink = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().hasSameSource(activity.playlist));
            RepeatMode rm = RepeatMode.OFF;
            // Also read before the replacement, so the mode comes from the old playlist (or from
            // the service, or SEQUENTIAL) and carries over to the new one.
            PlaylistMode pm = activity.getPlaylistMode();
            Playlist newlyLoadedPlaylist = Radio56884_PlaylistManager.getCurrentPlaylist();
            if (newlyLoadedPlaylist != null) {
                activity.playlist = newlyLoadedPlaylist;
                activity.playlist.setRepeatMode(rm);
                activity.playlist.setPlaylistMode(pm);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Only the load path saves here; expandPlaylist asks the manager to save through
                // its SAVE_AFTER_EXPANDING extra.
                activity.savePlaylist();
                if (needRelink) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                activity.updateNowPlaying();
                // If the service is paused on this playlist, the blinking elapsed time is started
                // again for the newly shown list.
                if ((activity.audioService != null) && activity.isPlayingThisPlaylist() && (activity.audioService.getState() == PlayerState.Paused) && (activity.seekUpdater != null)) {
                    activity.seekUpdater.startBlinking();
                }
            }

        } else if ("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // The playlist could not be loaded, so expand it instead
            activity.expandPlaylist();

        } else if ("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean needRelink = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().hasSameSource(activity.playlist));

            RepeatMode rm = RepeatMode.OFF;

            PlaylistMode pm = activity.getPlaylistMode();

            Playlist newlyExpandedPlaylist = Radio56884_PlaylistManager.getCurrentPlaylist();
            if (newlyExpandedPlaylist != null) {
                activity.playlist = newlyExpandedPlaylist;
                activity.playlist.setRepeatMode(rm);
                activity.playlist.setPlaylistMode(pm);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (needRelink) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // Runs even when no playlist came back, so the spinner stops either way.
            activity.hideRefreshProgress();

        } else if ("com.mivorio.dev315366.app339320.Radio56884.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");

            if (status != null) {
                // valueOf throws on a status string that is not a constant name; only
                // ERROR_EXPANDING stops the spinner, and other errors leave it running.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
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

    /**
     * Set by the constructor; the handlers call back into the activity through it.
     */
    final Radio56884 activity;
}
