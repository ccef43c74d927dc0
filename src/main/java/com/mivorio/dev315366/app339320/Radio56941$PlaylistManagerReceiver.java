/*
 * Handles playlist manager broadcasts for the radio activity. A loaded or expanded playlist
 * becomes the activity's playlist, with repeat off and the shuffle mode already in use. It is
 * rebound to the list and pushed to the audio service when the service has no playlist or already
 * plays the same one. A failed load starts an expansion, whose result returns here as an expanded
 * broadcast, and an expansion error only hides the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56941$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio56941 radio;

    public Radio56941$PlaylistManagerReceiver(Radio56941 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action, status;

        action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean syncPlayer;
            // Sync the player only if it has no playlist or already plays this one.
            syncPlayer = false;
            // The comparison runs before radio.playlist is replaced, so it checks the service
            // against the playlist the activity showed until now.
            if (radio.audioService != null) {
                Playlist player = radio.audioService.getPlaylist();
                if (player == null || player.isSamePlaylist(radio.playlist)) {
                    syncPlayer = true;
                }
            }

            // Take over the playlist the manager has loaded.
            final RepeatMode useRepeat = RepeatMode.OFF;
            // Read before the replacement, so the new list inherits the old playlist's mode, or
            // else the service's, or SEQUENTIAL when neither exists.
            final PlaylistMode useMode = radio.currentPlaylistMode();
            final Playlist newList = Radio56941_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                radio.playlist = newList;
                radio.playlist.setRepeatMode(useRepeat);
                radio.playlist.setPlaylistMode(useMode);
                // Copies the service's current track and player state into the new list, and hands
                // the list over when the service's list matches it.
                radio.updatePlaylistState(radio.playlist);
                radio.bindListAdapter(radio.getListView());
                // Only the loaded branch saves here; the expanded branch depends on the
                // SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
                radio.savePlaylist();

                if (syncPlayer) {
                    // syncPlayer can be true only when audioService was non-null, so this
                    // dereference needs no further check.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }

                // Update the now playing text as appropriate.
                radio.updateNowPlaying();

                // Blink the time display while paused.
                if (radio.audioService != null
                        && radio.isPlayingThisPlaylist()
                        && radio.audioService.getState() == PlayerState.Paused) {
                    radio.startBlinking();
                }
            }
        } else if ("com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Falls back to building the playlist from resources; the manager answers with an
            // expanded broadcast or an error.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Sync the player only if it has no playlist or already plays this one.
            boolean syncPlayer = false;
            if (radio.audioService != null) {
                Playlist player = radio.audioService.getPlaylist();
                if (player == null || player.isSamePlaylist(radio.playlist)) {
                    syncPlayer = true;
                }
            }

            // Take over the playlist the manager has expanded.
            final RepeatMode useRepeat = RepeatMode.OFF;
            final PlaylistMode useMode = radio.currentPlaylistMode();
            final Playlist newList = Radio56941_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                radio.playlist = newList;
                radio.playlist.setRepeatMode(useRepeat);
                radio.playlist.setPlaylistMode(useMode);
                radio.updatePlaylistState(radio.playlist);
                radio.bindListAdapter(radio.getListView());

                if (syncPlayer) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            ;
        } else if ("com.mivorio.dev315366.app339320.Radio56941.PlaylistManager.broadcast.ERROR".equals(action)) {
            status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws if the STATUS extra names no PlaylistStatus constant; statuses
                // other than ERROR_EXPANDING are ignored.
                PlaylistStatus ps = PlaylistStatus.valueOf(status);
                switch (ps) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
