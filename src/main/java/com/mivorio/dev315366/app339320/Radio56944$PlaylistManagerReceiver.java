/*
 * Applies the playlist manager's broadcasts to the host activity. On loaded or expanded, the
 * manager's current playlist becomes the host's, gets the host's playlist mode and an OFF repeat
 * mode, is synced into the audio service and fills the list. A load that finds nothing starts an
 * expansion, and an ERROR_EXPANDING status hides the refresh spinner. The service is handed the
 * playlist again only when it holds no playlist or a matching one, so a different playlist it is
 * playing stays in place.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56944$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio56944 host;

    public Radio56944$PlaylistManagerReceiver(Radio56944 activity) {
        super();
        this.host = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Checked before host.playlist is replaced, so the comparison uses the old playlist; a
            // null service also clears the flag, which keeps the setPlaylist call below from
            // running without one.
            if (this.host.audioService == null || this.host.audioService.getPlaylist() != null && !this.host.audioService.getPlaylist().matches(this.host.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = Radio56944.getRepeatMode();
            // Read before the swap, so the mode comes from the previous playlist, then the
            // service, then SEQUENTIAL.
            PlaylistMode playlistMode = this.host.getPlaylistMode();
            Playlist playlist = Radio56944_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.host.playlist = playlist;
                this.host.playlist.setRepeatMode(repeatMode);
                this.host.playlist.setPlaylistMode(playlistMode);
                this.host.syncServicePlaylist(this.host.playlist);
                this.host.refreshListAdapter(this.host.getListView());
                // Only the loaded path saves here; the expanded path relies on the expand request,
                // which asked the manager to save after expanding.
                this.host.savePlaylistFile();
                if (updateService) {
                    this.host.audioService.setPlaylist(this.host.playlist);
                    this.host.audioService.refresh();
                }
                this.host.refreshNowPlaying();
                // If the service is already paused on this playlist, the ticker starts so the
                // paused display matches.
                if (this.host.audioService != null && this.host.isPlaylistPlaying() && this.host.audioService.getPlayerState() == PlayerState.Paused) {
                    this.host.startBlinking();
                }
            }
        } else if ("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to building the playlist from the resource arrays.
            this.host.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.host.audioService == null || this.host.audioService.getPlaylist() != null && !this.host.audioService.getPlaylist().matches(this.host.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = Radio56944.getRepeatMode();
            PlaylistMode playlistMode = this.host.getPlaylistMode();
            Playlist playlist = Radio56944_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.host.playlist = playlist;
                this.host.playlist.setRepeatMode(repeatMode);
                this.host.playlist.setPlaylistMode(playlistMode);
                this.host.syncServicePlaylist(this.host.playlist);
                this.host.refreshListAdapter(this.host.getListView());
                if (updateService) {
                    this.host.audioService.setPlaylist(this.host.playlist);
                    this.host.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager has no playlist to give.
            this.host.hideRefreshProgress();
        } else if (!"com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app339320.Radio56944.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stringExtra = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // valueOf throws if the status is not a PlaylistStatus name.
                PlaylistStatus status = PlaylistStatus.valueOf(stringExtra);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.host.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
