/*
 * Applies the playlist manager's broadcasts to the radio screen. A loaded or expanded playlist is
 * read back from the manager's current-playlist slot, given repeat OFF and the screen's shuffle
 * mode, synced into the audio service and shown in the list. Only the load path saves it again and
 * refreshes the now-playing display. A failed load falls back to expanding from resources, and
 * both the expand result and an ERROR_EXPANDING error hide the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56903$PlaylistManagerReceiver
extends BroadcastReceiver {
    final Radio56903 activity;

    public Radio56903$PlaylistManagerReceiver(Radio56903 radio56903) {
        this.activity = radio56903;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // bl stays true when the service has no playlist yet or holds one matching the screen's.
        // It then decides whether the playlist is set on the service a second time, after
        // syncServicePlaylist.
        boolean bl = true;
        String string = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56903.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(string)) {
            // Only hand the playlist to the service when it already plays this playlist.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matchesPlaylist(this.activity.playlist)) {
                bl = false;
            }
            // getPlaylistMode still sees the previous playlist here, because the new one is
            // assigned below; the comparison above likewise used the previous playlist.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio56903_PlaylistManager.getCurrentPlaylist();
            // Without a published playlist the broadcast changes nothing.
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeat(repeatMode);
                this.activity.playlist.setMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                // Only the load path saves; the expand request already asks the manager to save
                // after expanding.
                this.activity.savePlaylist();
                if (bl) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updateNowPlaying();
                // updateNowPlaying does not stop the ticker, so a paused service on this playlist
                // has it stopped here.
                if (this.activity.audioService != null && this.activity.isCurrentPlaylistPlaying() && this.activity.audioService.getState() == PlayerState.Paused) {
                    this.activity.stopProgressTicker();
                }
            }
        } else if ("com.mivorio.dev315366.app339320.Radio56903.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(string)) {
            // expandPlaylist asks the manager to rebuild the list from the resource arrays and
            // shows the spinner while it works.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56903.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(string)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matchesPlaylist(this.activity.playlist)) {
                bl = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio56903_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeat(repeatMode);
                this.activity.playlist.setMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                if (bl) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // Hidden even when no playlist was published, so the spinner does not stay on after an
            // empty result.
            this.activity.hideRefreshSpinner();
        } else if (!"com.mivorio.dev315366.app339320.Radio56903.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(string) && "com.mivorio.dev315366.app339320.Radio56903.PlaylistManager.broadcast.ERROR".equals(string)) {
            String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for a status that names no PlaylistStatus constant; every status
                // other than ERROR_EXPANDING is ignored.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING: {
                        this.activity.hideRefreshSpinner();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
