/*
 * Applies playlist-manager results to the radio activity. A loaded or expanded playlist is taken
 * from the manager's static current playlist, given repeat OFF and the activity's playlist mode,
 * stored in activity.playlist, handed to the audio service and shown in the list. A failed load
 * starts an expansion, while an expansion result or an ERROR_EXPANDING error hides the refresh
 * progress.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56926$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio56926 activity;

    public Radio56926$PlaylistManagerReceiver(Radio56926 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it tells whether the service was
            // following the old list; a service with no playlist counts as following it.
            boolean onPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isEquivalent(activity.playlist));
            // Repeat is reset to OFF on every load, whatever setRepeatMode stored in preferences.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio56926_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity unchanged.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Only the loaded path saves the playlist again; the expanded path below skips
                // this call.
                activity.savePlaylist();
                // updateServicePlaylist returns early when the service's list does not match the
                // new one, so this handover still moves a service that was following the old list.
                if (onPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.update();
                }
                Radio56926.hasSeekBar();
                Radio56926.showsCurrentTime();
                activity.updateNowPlaying();
                // A paused service on this list restarts positionTicker, as the Paused state
                // broadcast does.
                if (activity.audioService != null && activity.isServiceOnPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) {
                    if (activity.positionTicker != null) {
                        activity.positionTicker.start();
                    }
                }
                Radio56926.usesAudioCache();
            }
        } else if ("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist was loaded, so the activity asks the manager to build one from its
            // resource arrays.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean onPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isEquivalent(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio56926_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (onPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.update();
                }
                Radio56926.usesAudioCache();
            }
            // Runs whether or not a playlist arrived, so progress started by expandPlaylist is
            // cleared.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status is ignored; otherwise it must name a PlaylistStatus constant or
            // valueOf throws, and only ERROR_EXPANDING has an effect.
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
