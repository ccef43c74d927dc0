/*
 * Applies the playlist manager service's replies to the radio activity. A LOADED or EXPANDED reply
 * takes the manager's current playlist, forces repeat off, keeps the activity's playlist mode,
 * hands the list to the service through syncPlaylistToService and rebinds the list view. LOADED
 * also saves the list and refreshes the playback views. NOT_LOADED starts an expansion, and an
 * ERROR for a failed expansion stops the refresh spinner, as EXPANDED does.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio56880$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio56880 activity;

    public Radio56880$PlaylistManagerReceiver(Radio56880 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before the playlist field is replaced, so it asks whether the
            // service had no list or held one containing the old list. Only in that case is the
            // service switched to the new list below.
            boolean updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().containsPlaylist(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // The manager's current playlist is a static slot. When it is null, a LOADED reply
            // changes nothing.
            Playlist newPlaylist = Radio56880_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                // Repeat is reset to OFF on every load, while the playlist mode carries over from
                // the list being replaced, or from the service or SEQUENTIAL when there is none.
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncPlaylistToService(this.activity.playlist);
                ListView listView = this.activity.getListView();
                this.activity.bindListAdapter(listView);
                // The loaded list is written back through the manager right away, which puts the
                // same list into the static slot before a SAVE request.
                this.activity.savePlaylist();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
                this.activity.refreshPlaybackUi();
                // If the service is paused on this list, the elapsed time starts blinking again,
                // because refreshPlaybackUi does not start the ticker.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist()) {
                    boolean isPaused = this.activity.audioService.getPlayerState() == PlayerState.Paused;
                    if (isPaused) {
                        if (this.activity.elapsedTicker != null) {
                            this.activity.elapsedTicker.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Without a stored list, the list is rebuilt from the resource arrays through an
            // EXPAND request.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService2 = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().containsPlaylist(this.activity.playlist));
            RepeatMode repeatMode2 = RepeatMode.OFF;
            PlaylistMode playlistMode2 = this.activity.getPlaylistMode();
            Playlist newPlaylist2 = Radio56880_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist2 != null) {
                this.activity.playlist = newPlaylist2;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setPlaylistMode(playlistMode2);
                this.activity.syncPlaylistToService(this.activity.playlist);
                ListView listView2 = this.activity.getListView();
                this.activity.bindListAdapter(listView2);
                // Unlike LOADED, an expanded list is not saved here or followed by a UI refresh.
                // The EXPAND request itself asks the manager to save after expanding.
                if (updateService2) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
            }
            // The spinner started by expandPlaylist is hidden whether or not a playlist came back.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.ERROR".equals(action)) {
                String enumValueName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
                if (enumValueName != null) {
                    // STATUS must name a PlaylistStatus constant, and a null STATUS is ignored.
                    // Only ERROR_EXPANDING has an effect.
                    PlaylistStatus status = PlaylistStatus.valueOf(enumValueName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            this.activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
