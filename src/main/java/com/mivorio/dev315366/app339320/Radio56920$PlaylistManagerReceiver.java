/*
 * Installs the playlist that the playlist manager service produces, reacting to its load, expand
 * and error broadcasts. After a successful load or expand it takes the manager's current playlist,
 * sets repeat to OFF, applies the activity's playlist mode, syncs the playlist to the audio
 * service and rebuilds the list. A failed load falls back to expanding from resources. Expansion
 * results and expansion errors both clear the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56920$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio56920 activity;

    public Radio56920$PlaylistManagerReceiver(Radio56920 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56920.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before the playlist field is overwritten. It is true when the
            // service has no playlist or holds one matching the activity's old playlist, so only
            // an idle service or one already on this list is handed the new object.
            boolean startPlaying = ((this.activity.audioService != null) &&
                    ((this.activity.audioService.getPlaylist() == null) ||
                             this.activity.audioService.getPlaylist().matches(this.activity.playlist)));

            // Repeat is reset to OFF on every load, whatever mode was set before.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = this.activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio56920_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(mode);
                // updatePlaylist carries the service's current index and state into the new object
                // before refreshList builds rows from it.
                Radio56920.updatePlaylist(this.activity, this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                // Only the loaded branch saves here. The expand request already asks the manager
                // to save after expanding.
                this.activity.savePlaylist();
                if (startPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshState();
                }
                this.activity.updateNowPlaying();
                // If the service is paused on this playlist, the elapsed-time blink resumes on the
                // rebuilt screen.
                if ((this.activity.audioService != null) &&
                    this.activity.isPlayingThisPlaylist()) {
                    if (this.activity.audioService.getState() == PlayerState.Paused) {
                        if (this.activity.progressTicker != null) {
                            this.activity.progressTicker.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app339320.Radio56920.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved copy could be loaded, so the playlist is rebuilt from the resource arrays.
            // The answer arrives later as PLAYLIST_EXPANDED or ERROR.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56920.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean startPlaying = ((this.activity.audioService != null) &&
                    ((this.activity.audioService.getPlaylist() == null) ||
                             this.activity.audioService.getPlaylist().matches(this.activity.playlist)));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = this.activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio56920_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(mode);
                Radio56920.updatePlaylist(this.activity, this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                if (startPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshState();
                }
            }
            // This runs even when the manager yields no playlist, so the spinner started by
            // expandPlaylist is cleared on this path.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app339320.Radio56920.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.Radio56920.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING needs handling,
                // and it stops the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        // Ignore
                        break;
                }
            }
        }
    }
}
