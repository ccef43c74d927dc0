/*
 * Reacts to the playlist manager's broadcasts: a loaded or expanded playlist replaces the
 * activity's playlist and is pushed into the audio service, a failed load starts an expansion from
 * resources, and an expansion error hides the refresh spinner. The replacement takes repeat OFF
 * and the mode of the playlist it replaces, then passes through syncServicePlaylist before the
 * list is redrawn. Only the loaded path also saves the playlist and refreshes the playback views.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56876$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * Activity whose playlist and service this receiver updates; it is registered in that
     * activity's onStart and unregistered in onStop.
     */
    final Radio56876 activity;
    
    public Radio56876$PlaylistManagerReceiver(final Radio56876 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Hand the new playlist to the service only if it holds no other playlist.
            boolean b = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            // Repeat and mode are read before the activity's playlist field is replaced, so the
            // new playlist inherits the old one's mode (or the service default, or SEQUENTIAL) but
            // always starts with repeat OFF.
            final RepeatMode off = Radio56876.defaultRepeatMode();
            final PlaylistMode currentPlaylistMode = this.activity.currentPlaylistMode();
            final Playlist currentPlaylist = Radio56876_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the activity and the service untouched.
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeat(off);
                this.activity.playlist.setMode(currentPlaylistMode);
                Radio56876.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio56876.showPlaylist(this.activity, this.activity.getListView());
                // Sends the loaded playlist back through the manager's SAVE action.
                this.activity.savePlaylist();
                // b was computed before the field changed, so it compares the service's playlist
                // with the playlist that has just been replaced.
                if (b) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reloadState();
                }
                Radio56876.showsSeekBar();
                Radio56876.showsElapsedTime();
                this.activity.refreshPlaybackUi();
                // Restarts the ticker when the service is paused on this playlist, as the state
                // receiver does for a Paused broadcast.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getPlayerState() == PlayerState.Paused) {
                    Radio56876.startProgressTimer(this.activity);
                }
                Radio56876.supportsAudioCache();
            }
        }
        else if ("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so one is built from the resource arrays; the
            // answer arrives later as PLAYLIST_EXPANDED or ERROR.
            this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same replacement as for a loaded playlist, minus the save, since the EXPAND request
            // already asks the manager to save, and minus the playback-view refresh.
            boolean b2 = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            final RepeatMode off2 = Radio56876.defaultRepeatMode();
            final PlaylistMode currentPlaylistMode2 = this.activity.currentPlaylistMode();
            final Playlist currentPlaylist2 = Radio56876_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist2 != null) {
                this.activity.playlist = currentPlaylist2;
                this.activity.playlist.setRepeat(off2);
                this.activity.playlist.setMode(currentPlaylistMode2);
                Radio56876.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio56876.showPlaylist(this.activity, this.activity.getListView());
                if (b2) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reloadState();
                }
                Radio56876.supportsAudioCache();
            }
            // Runs even when no playlist came back, so the spinner started by expandPlaylist stops
            // either way.
            this.activity.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                switch (PlaylistStatus.valueOf(stringExtra)) {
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
