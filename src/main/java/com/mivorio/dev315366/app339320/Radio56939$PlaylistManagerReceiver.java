/*
 * Handles the playlist manager's broadcasts for the activity. A loaded or expanded playlist is
 * taken from Radio56939_PlaylistManager.getCurrentPlaylist(), not from the intent, installed as
 * the activity's playlist, merged with the service's current track and shown in the list. A failed
 * load makes the activity expand the playlist from resources, and an expansion error clears the
 * refresh spinner that expandPlaylist started.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56939$PlaylistManagerReceiver extends BroadcastReceiver {
    public Radio56939$PlaylistManagerReceiver(Radio56939 radio) {
        super();
        this.radio = radio;
    }

    final Radio56939 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56939.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced: true when the service has no playlist
            // yet or holds one matching the old activity playlist. Only then is the service handed
            // the new playlist below.
            boolean current = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
            // The new playlist always starts with repeat off, while the shuffle mode is carried
            // over from getPlaylistMode, read here before the swap so it reflects the old
            // playlist.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist temp = Radio56939_PlaylistManager.getCurrentPlaylist();
            if (temp != null) {
                radio.playlist = temp;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.mergePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                // Written back to file after a load; the expansion branch skips this because
                // expandPlaylist asks the manager to save after expanding.
                radio.savePlaylistToFile();
                if (current) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.savePlaylist();
                }
                radio.updatePlaybackState();
                // When the service is paused on this playlist, hideProgress restarts the blinking
                // time view, which updatePlaybackState does not do.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
                    radio.hideProgress();
                }
            }
        } else if ("com.mivorio.dev315366.app339320.Radio56939.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist was loaded, so the playlist is rebuilt from resource arrays; that
            // request ends in PLAYLIST_EXPANDED or ERROR here.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56939.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean current = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist temp = Radio56939_PlaylistManager.getCurrentPlaylist();
            if (temp != null) {
                radio.playlist = temp;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.mergePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                if (current) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.savePlaylist();
                }
            }
            // Runs even when getCurrentPlaylist returned null, so the refresh spinner stops after
            // every expansion broadcast.
            radio.hideRefreshAction();
        } else if ("com.mivorio.dev315366.app339320.Radio56939.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Background process saved playlist.
        } else if ("com.mivorio.dev315366.app339320.Radio56939.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // STATUS must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
