/*
 * Receives Radio56919_PlaylistManager's broadcasts and installs the playlist that the manager
 * stored statically into the activity. The playlist itself comes from
 * Radio56919_PlaylistManager.getCurrentPlaylist(), not from the intent. After a load or an expand
 * it takes the activity's current playlist mode, resets repeat to OFF, syncs the track and state
 * with the audio service, rebuilds the list, and hands the playlist to the service if the service
 * was playing the old one. A failed load triggers an expand. An expand, or an expand error, hides
 * the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56919$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio56919 radio;

    /**
     * Holds the activity whose playlist and list this receiver replaces; it is registered in
     * onStart and unregistered in onStop.
     */
    public Radio56919$PlaylistManagerReceiver(Radio56919 activity) {
        super();
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it reflects the old playlist. It is
            // true when the service has no playlist or holds the same one, and is always false
            // while the service is unbound.
            boolean isPlaying = false;
            if (radio.audioService != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                isPlaying = servicePlaylist == null || servicePlaylist.isSamePlaylist(radio.playlist);
            }

            RepeatMode repeatMode = Radio56919.defaultRepeatMode();
            // getPlaylistMode reads the old radio.playlist here. That is why this call must come
            // before the assignment below, so shuffle or sequential carries over to the loaded
            // playlist.
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlist = Radio56919_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // Copies the service's current track and player state into the new playlist before
                // the list is built, so the right row is highlighted.
                Radio56919.syncPlaylistWithService(radio, radio.playlist);
                Radio56919.refreshList(radio, radio.getListView());
                // Only the load branch saves here. The expand branch relies on the
                // SAVE_AFTER_EXPANDING extra that expandPlaylist sends to the manager.
                radio.savePlaylistFile();

                if (isPlaying) {
                    // audioService is non-null here, because isPlaying can only become true inside
                    // the null check above.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                Radio56919.seekBarEnabled();
                Radio56919.timeDisplayEnabled();
                radio.updateProgress();

                // updateProgress above may have started the position updates; a paused service
                // should keep the timer frozen, so it is paused again.
                if (radio.audioService != null &&
                        radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
                    Radio56919.pauseProgressTimer(radio);
                }

                Radio56919.cachingEnabled();
            }
        }
        else if ("com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be loaded, so the activity asks the manager to build one
            // from the resource arrays; PLAYLIST_EXPANDED then arrives at this receiver.
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean isPlaying = false;
            if (radio.audioService != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                isPlaying = servicePlaylist == null || servicePlaylist.isSamePlaylist(radio.playlist);
            }

            RepeatMode repeatMode = Radio56919.defaultRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlist = Radio56919_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                Radio56919.syncPlaylistWithService(radio, radio.playlist);
                Radio56919.refreshList(radio, radio.getListView());

                if (isPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                Radio56919.cachingEnabled();
            }

            // Runs even when no playlist was staged, so the spinner started by expandPlaylist
            // always stops.
            radio.hideRefreshing();
        }
        else if ("com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // No action here.
        }
        else if ("com.mivorio.dev315366.app339320.Radio56919.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on a status string that is not a PlaylistStatus name. Only
                // ERROR_EXPANDING clears the spinner; other errors leave the UI as it is.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshing();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
