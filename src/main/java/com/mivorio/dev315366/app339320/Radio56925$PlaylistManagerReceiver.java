/*
 * Applies the playlist manager's load, expand and error broadcasts to the Radio56925 screen. On a
 * load or an expansion it takes the playlist from Radio56925_PlaylistManager's static slot and
 * reapplies the screen's repeat and shuffle modes. It then syncs the playlist to the bound audio
 * service and redraws the list. A failed load turns into an expansion request. The progress
 * spinner shown by expandPlaylist is hidden when the expansion finishes or reports
 * ERROR_EXPANDING.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56925$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, service and list this receiver replaces and refreshes; it is
     * registered in onStart and unregistered in onStop.
     */
    final Radio56925 radio;

    public Radio56925$PlaylistManagerReceiver(Radio56925 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before radio.playlist is replaced below, so it compares against the old
            // playlist: true when the service has no playlist or is playing this screen's previous
            // one, meaning the service should switch to the reloaded copy.
            final boolean live = radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null
                            || radio.audioService.getPlaylist().isSameAs(radio.playlist));
            // getRepeatMode() always returns OFF, so any repeat mode picked earlier on the loaded
            // playlist is replaced here.
            final RepeatMode repeatMode = Radio56925.getRepeatMode();
            final PlaylistMode playlistMode = radio.getPlaylistMode();

            // The manager publishes its result through this static slot; null means there is
            // nothing to apply, and the screen keeps its old playlist.
            final Playlist listPlaylist = Radio56925_PlaylistManager.getCurrentPlaylist();
            if (listPlaylist != null) {
                radio.playlist = listPlaylist;

                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // Lets the service keep its current track position when its playlist matches the
                // new one.
                radio.syncServicePlaylist(radio.playlist);

                radio.refreshList(radio.getListView());

                // A loaded playlist is written back, which also stores it in the manager's static
                // slot through savePlaylist().
                radio.savePlaylist();

                if (live) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                Radio56925.usesSeekBar();
                Radio56925.showsTimeText();

                radio.updateNowPlaying();

                if (radio.audioService != null) {
                    // After a reload the time text must blink again if the service was paused on
                    // this playlist, since refreshing the list does not restore that state.
                    if (radio.isPlaylistActive()) {
                        final PlayerState playerState = radio.audioService
                                .getPlayerState();
                        if (playerState == PlayerState.Paused) {
                            radio.startBlinking();
                        }
                    }
                }

                Radio56925.usesAudioCache();
            }

        } else if ("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing saved, or nothing recent enough, could be loaded, so the playlist is rebuilt
            // from the resource arrays; that request later comes back as PLAYLIST_EXPANDED.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same handling as a load, except that no save is started here, because expandPlaylist
            // asks the manager to save after expanding.
            final boolean live = radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null
                            || radio.audioService.getPlaylist().isSameAs(radio.playlist));
            final RepeatMode repeatMode = Radio56925.getRepeatMode();
            final PlaylistMode playlistMode = radio.getPlaylistMode();

            final Playlist listPlaylist = Radio56925_PlaylistManager.getCurrentPlaylist();
            if (listPlaylist != null) {
                radio.playlist = listPlaylist;

                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.syncServicePlaylist(radio.playlist);

                radio.refreshList(radio.getListView());

                if (live) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                Radio56925.usesAudioCache();
            }

            // Hidden whether or not a playlist arrived, so the spinner started by expandPlaylist
            // never stays up after an expansion reply.
            radio.hideProgressIndicator();
        } else if ("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.Radio56925.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusValue = intent.getStringExtra(
                    "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (statusValue != null) {
                // valueOf throws IllegalArgumentException for a status name it does not know, and
                // the exception is not caught here.
                final PlaylistStatus status = PlaylistStatus.valueOf(
                        statusValue);
                switch (status) {
                    // Only a failed expansion needs handling, because it is the one case that left
                    // the spinner running.
                    case ERROR_EXPANDING:
                        radio.hideProgressIndicator();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
