/*
 * Applies the playlist manager's replies to a Radio56937 screen. A loaded or expanded playlist is
 * read from Radio56937_PlaylistManager's static current playlist. It is given the screen's
 * playlist mode with repeat turned off, then merged into the player service and shown. A missing
 * saved playlist triggers an expansion from resources, and expansion results or expansion errors
 * take down the refresh spinner. The activity registers this receiver in onStart and unregisters
 * it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56937$PlaylistManagerReceiver
        extends BroadcastReceiver
{
    // Links back to parent
    final Radio56937 radio;

    public Radio56937$PlaylistManagerReceiver(Radio56937 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app339320.Radio56937.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is worked out before radio.playlist is replaced, so it asks whether the service
            // holds no playlist or the old one; only then is the new playlist pushed to the
            // service below.
            boolean isCurrentPlaylist = this.radio.audioService != null && (this.radio
                    .audioService.getPlaylist() == null || this
                    .radio.audioService.getPlaylist().isSameAs(this.radio.playlist));
            // A load always resets repeat to OFF, while the mode is read from the old playlist, so
            // shuffle survives a reload.
            RepeatMode pending = RepeatMode.OFF;
            PlaylistMode mode = this.radio.getPlaylistMode();

            Playlist newPlaylist = Radio56937_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.radio.playlist = newPlaylist;
                this.radio.playlist.setRepeatMode(pending);
                this.radio.playlist.setMode(mode);
                // Order matters: the merge copies the service's current track and player state
                // into the new list before the list view is rebuilt and the saved copy is
                // rewritten.
                this.radio.mergeWithServicePlaylist(this.radio.playlist);
                radio.refreshList(radio.getListView());
                radio.savePlaylist();
                if (isCurrentPlaylist) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refresh();
                }
                this.radio.updateNowPlaying();
                // A paused player gets its time blinking again on the refreshed screen.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
                    PlayerState playerState = radio.audioService.getState();
                    if (playerState == PlayerState.Paused) {
                        radio.pauseProgressTimer();
                    }
                } // end if (radio.audioService != null && radio
            } // end if (newPlaylist != null)
        } // end if PLAYLIST_LOADED
        else {
            // No saved copy could be loaded, so the playlist is rebuilt from the resource arrays;
            // the manager's reply to that request comes back to this receiver.
            if ("com.mivorio.dev315366.app339320.Radio56937.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                this.radio.expandPlaylist();
            } else {
                // Handled like PLAYLIST_LOADED but without savePlaylist, since expandPlaylist
                // already asks the manager to save after expanding. The spinner is hidden even
                // when no playlist came back.
                if ("com.mivorio.dev315366.app339320.Radio56937.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                    boolean isCurrentPlaylist = this.radio.audioService != null && (this.radio
                            .audioService.getPlaylist() == null || this
                            .radio.audioService.getPlaylist().isSameAs(this.radio.playlist));
                    RepeatMode pending = RepeatMode.OFF;
                    PlaylistMode mode = this.radio.getPlaylistMode();
                    Playlist newPlaylist = Radio56937_PlaylistManager.getCurrentPlaylist();
                    if (newPlaylist != null) {
                        this.radio.playlist = newPlaylist;
                        this.radio.playlist.setRepeatMode(pending);
                        this.radio.playlist.setMode(mode);
                        this.radio.mergeWithServicePlaylist(this.radio.playlist);
                        radio.refreshList(radio.getListView());
                        if (isCurrentPlaylist) {
                            radio.audioService.setPlaylist(radio.playlist);
                            radio.audioService.refresh();
                        }
                    }
                    radio.hideRefreshProgress();
                }// end if PLAYLIST_EXPANDED
                else {
                    if ("com.mivorio.dev315366.app339320.Radio56937.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                    } else {
                        // The STATUS extra must name a PlaylistStatus constant. Only
                        // ERROR_EXPANDING hides the spinner; other error statuses, or a missing
                        // status, leave the screen as it is.
                        if ("com.mivorio.dev315366.app339320.Radio56937.PlaylistManager.broadcast.ERROR".equals(action)) {
                            String statusString = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
                            if (statusString != null) {
                                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                                switch (status) {
                                    case ERROR_EXPANDING: {
                                        this.radio.hideRefreshProgress();
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }

                        }
                    }
                }
            }
        }

    }
}
