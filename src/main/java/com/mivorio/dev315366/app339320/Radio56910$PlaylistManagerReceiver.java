/*
 * Applies results from Radio56910_PlaylistManager to the activity it was built with; onStart
 * registers it and onStop unregisters it. After a load or an expansion it takes the manager's
 * current playlist, forces repeat off and the activity's playlist mode, hands it to the audio
 * service through syncServicePlaylist and redraws the list. A failed load starts an expansion, and
 * a finished expansion or an expansion error hides the refresh spinner that expandPlaylist showed.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56910$PlaylistManagerReceiver extends BroadcastReceiver {
  final Radio56910 radio;

  public Radio56910$PlaylistManagerReceiver(Radio56910 radio) {
    super();
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    
    if ("com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    // Computed before radio.playlist is replaced, so it compares the service's playlist with the
    // old one; true also when the service has no playlist yet.
    boolean matchingTracks = (radio.audioService != null &&
                                  (radio.audioService.getPlaylist() == null ||
                                  radio.audioService.getPlaylist().isCompatibleWith(radio.playlist)));
      
        // Repeat is reset to OFF for a freshly loaded playlist, whatever value was saved in the
        // file.
        RepeatMode repeatMode = RepeatMode.OFF;
        PlaylistMode playlistMode = radio.getPlaylistMode();
        Playlist currentPlaylist = Radio56910_PlaylistManager.getCurrentPlaylist();
        // A null current playlist leaves everything unchanged, including the old radio.playlist.
        if (currentPlaylist != null) {
          radio.playlist = currentPlaylist;
          radio.playlist.setRepeatMode(repeatMode);
          radio.playlist.setPlaylistMode(playlistMode);
        
          Radio56910.syncServicePlaylist(radio, radio.playlist);
         
          Radio56910.refreshList(radio, radio.getListView());
          // Only the load path calls savePlaylist here; expandPlaylist asks for saving through its
          // SAVE_AFTER_EXPANDING extra instead.
          radio.savePlaylist();
        
          // When the service's old playlist was compatible or absent, the service is pointed at
          // the new playlist and reset again.
          if (matchingTracks) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.reset();
          }
        
          radio.updateNowPlaying();
          // A service paused on this playlist gets its progress ticker stopped.
          if (radio.audioService != null && 
              radio.isPlayingPlaylist() &&
              radio.audioService.getState() == PlayerState.Paused) {
            if (radio.progressTicker != null) {
              radio.progressTicker.stop();
            }
          }
          }
        }
    else if ("com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // Nothing could be loaded, so the playlist is built from the resource arrays instead.
      radio.expandPlaylist();
    }
    else if ("com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    }
    else if ("com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      
      boolean matchingTracks = (radio.audioService != null &&
                                (radio.audioService.getPlaylist() == null ||
                                radio.audioService.getPlaylist().isCompatibleWith(radio.playlist)));
      
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = radio.getPlaylistMode();
      Playlist currentPlaylist = Radio56910_PlaylistManager.getCurrentPlaylist();
      if (currentPlaylist != null) {
        radio.playlist = currentPlaylist;
        radio.playlist.setRepeatMode(repeatMode);
        radio.playlist.setPlaylistMode(playlistMode);
        
        Radio56910.syncServicePlaylist(radio, radio.playlist);
        
        Radio56910.refreshList(radio, radio.getListView());
        
        if (matchingTracks) {
          radio.audioService.setPlaylist(radio.playlist);
          radio.audioService.reset();
        }        
      }
      // The spinner is hidden whether or not the expanded playlist was available.
      radio.hideRefreshProgress();
    }
    else if ("com.mivorio.dev315366.app339320.Radio56910.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusName = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // valueOf throws for a STATUS that is not the name of a PlaylistStatus constant; a missing
        // STATUS is skipped by the null check.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status) {
         // Only an expansion failure hides the spinner; other statuses are ignored.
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
