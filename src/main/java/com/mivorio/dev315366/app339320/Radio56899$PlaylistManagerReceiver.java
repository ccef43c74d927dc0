/*
 * Applies results from the Radio56899_PlaylistManager service to the Radio56899 screen. On
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED it takes the manager's static current playlist, forces
 * repeat off, keeps the screen's playlist mode, syncs the playlist into the audio service and
 * rebinds the list. A load also saves the playlist and restarts the ticker when the service is
 * paused. PLAYLIST_NOT_LOADED falls back to an expand request. An expand result, or an
 * ERROR_EXPANDING status, hides the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56899$PlaylistManagerReceiver
    extends BroadcastReceiver {

    final Radio56899 radio;

    
    public Radio56899$PlaylistManagerReceiver(Radio56899 radio) {
        this.radio = radio;
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.Radio56899.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            
            // restartPlayer is false with no service and true when the service has no playlist.
            // Otherwise it is whether the service's playlist matches the screen's playlist before
            // replacement. Example: a service already on this playlist gives true, so the new list
            // is set and refreshed again below.
            boolean restartPlayer = radio.audioService == null ? false :
                radio.audioService.getPlaylist() == null ? true :
                radio.audioService.getPlaylist().isSamePlaylist(
                    radio.playlist);
            RepeatMode repeatMode = RepeatMode.OFF;
            // This is read before radio.playlist is replaced, so the mode comes from the old
            // playlist, else the service, else SEQUENTIAL.
            PlaylistMode playlistMode = radio.getPlaylistMode();
            
            Playlist playlistFromIntent = Radio56899_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the screen untouched and skips saving and the player
            // restart.
            if (playlistFromIntent != null) {
                radio.playlist = playlistFromIntent;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                
                // radio.playlist may be new or out of date
                radio.syncServicePlaylist(radio.playlist);
                    
                radio.updateListAdapter(radio.getListView());
                
                // Saving hands this playlist to the manager's static setter and starts a SAVE
                // request.
                radio.savePlaylist();
                
                if (restartPlayer) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                
                radio.updatePlaybackUi();
                // A paused service restarts the ticker here, because updatePlaybackUi never starts
                // it.
                if (radio.audioService != null && radio.isServiceOnThisPlaylist()) {
                    if (radio.audioService.getPlayerState() == PlayerState.Paused) {
                        if (radio.progressTicker != null) {
                            radio.progressTicker.start();
                        }
                    }
                }
            }

        } else if ("com.mivorio.dev315366.app339320.Radio56899.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            radio.expandPlaylist();
            
        } else if ("com.mivorio.dev315366.app339320.Radio56899.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            
            boolean restartPlayer = radio.audioService == null ? false :
                radio.audioService.getPlaylist() == null ? true :
                radio.audioService.getPlaylist().isSamePlaylist(
                    radio.playlist);
            RepeatMode repeatMode = RepeatMode.OFF;
                            
            PlaylistMode playlistMode = radio.getPlaylistMode();
            
            Playlist playlistFromIntent = Radio56899_PlaylistManager.getCurrentPlaylist();
            if (playlistFromIntent != null) {
                radio.playlist = playlistFromIntent;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                
                // radio.playlist may be new or out of date
                radio.syncServicePlaylist(radio.playlist);
                                    
                radio.updateListAdapter(radio.getListView());
                
                if (restartPlayer) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            
            // This runs even when no playlist came back, so the spinner clears after every expand
            // result.
            radio.hideRefreshProgress();
            
        } else if ("com.mivorio.dev315366.app339320.Radio56899.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            
        } else if ("com.mivorio.dev315366.app339320.Radio56899.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusExtra =
                intent.getStringExtra
                    ("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            // STATUS must name a PlaylistStatus constant or valueOf throws; only ERROR_EXPANDING
            // changes the screen.
            if (statusExtra != null) {
                PlaylistStatus status =
                    PlaylistStatus.valueOf(statusExtra);
                
                switch (status) {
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
