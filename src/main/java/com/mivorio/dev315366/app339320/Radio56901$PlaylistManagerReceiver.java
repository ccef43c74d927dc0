/*
 * Reacts to the playlist manager service's broadcasts by adopting the manager's current playlist
 * into the activity, handing it to the audio service and refreshing the list. A load result either
 * installs the saved playlist or, when nothing was loaded, starts an expansion from the resource
 * arrays. The expansion result installs the new playlist and clears the progress spinner. Each
 * adopted playlist gets repeat mode OFF while the shuffle mode carries over.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56901$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio56901 radio;

    public Radio56901$PlaylistManagerReceiver(Radio56901 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app339320.Radio56901.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it compares the service's playlist
            // with the activity's previous one: true when the service is bound and holds either no
            // playlist or that same playlist.
            boolean newTracksOnly =
                    radio.audioService != null &&
                            (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // getPlaylistMode still reads the old playlist here, so the new one inherits its mode,
            // falling back to the service's mode or SEQUENTIAL.
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // The manager keeps the playlist in a static slot; when that slot is null, nothing in
            // this branch changes.
            Playlist playlist = Radio56901_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // Hands the playlist to the service first, keeping the service's current track and
                // player state where they can be found in it.
                radio.syncServicePlaylist(radio.playlist);

                radio.refreshList(radio.getListView());
                // Writes the adopted playlist back through the manager's SAVE request.
                radio.savePlaylist();

                if (newTracksOnly) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
                radio.updateNowPlaying();
                // A service paused on this playlist gets the blinking clock of the paused state
                // started again.
                if (radio.audioService != null && radio.isPlayingPlaylist()
                        && radio.audioService.getPlayerState() == PlayerState.Paused) {
                    if (radio.refreshScheduler != null) {
                        radio.refreshScheduler.startBlinking();
                    }
                }
            }

        } else if ("com.mivorio.dev315366.app339320.Radio56901.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing was loaded, so the playlist is built by expansion instead; its result comes
            // back as PLAYLIST_EXPANDED.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56901.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean newTracksOnly =
                    radio.audioService != null &&
                            (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlist = Radio56901_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.syncServicePlaylist(radio.playlist);

                radio.refreshList(radio.getListView());
                // No savePlaylist call here: expandPlaylist already asks the manager to save after
                // expanding.
                if (newTracksOnly) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
            }

            // Runs even when the manager has no playlist, so the spinner started by expandPlaylist
            // is cleared on every expansion result.
            radio.hideProgress();
        } else if ("com.mivorio.dev315366.app339320.Radio56901.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.mivorio.dev315366.app339320.Radio56901.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws on a status name that is no PlaylistStatus constant; only
                // ERROR_EXPANDING is acted on, by clearing the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
