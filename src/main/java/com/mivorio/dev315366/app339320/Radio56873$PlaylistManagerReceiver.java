package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56873$PlaylistManagerReceiver extends BroadcastReceiver {
  final Radio56873 activity;

  public Radio56873$PlaylistManagerReceiver(Radio56873 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev315366.app339320.Radio56873.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Determine whether the audio service is playing our playlist (or none at all)
      boolean isPlayingCurrent = (activity.audioService != null)
          && (activity.audioService.getPlaylist() == null
              || activity.audioService.getPlaylist().containsPlaylist(activity.playlist));

      RepeatMode mode = Radio56873.getDefaultRepeatMode();
      PlaylistMode playlistMode = activity.getPlaylistMode();

      // Take over the loaded playlist
      Playlist pl = Radio56873_PlaylistManager.getCurrentPlaylist();
      if (pl != null) {
        // Restore the repeat and playlist modes.
        activity.playlist = pl;
        // The loaded playlist takes the default repeat mode and this activity's playlist mode, not
        // whatever was saved with it.
        activity.playlist.setRepeatMode(mode);
        activity.playlist.setPlaylistMode(playlistMode);

        Radio56873.syncPlaylistWithService(activity, activity.playlist);
        Radio56873.refreshListAdapter(activity, activity.getListView());
        // Re-saving writes the playlist with the modes just applied.
        activity.savePlaylist();

        // Set the playlist back into the AudioService
        if (isPlayingCurrent) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reset();
        }

        Radio56873.isSeekable();
        Radio56873.showsCurrentTime();
        activity.updatePlaybackUi();

        // When the service is paused, the ticker that updatePlaybackUi may have started is stopped
        // again.
        if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
            && activity.audioService.getPlayerState() == PlayerState.Paused) {
          Radio56873.stopProgressTimer(activity);
        }
        Radio56873.isCacheEnabled();
      }
    } else if ("com.mivorio.dev315366.app339320.Radio56873.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // We didn't find a playlist to load so we expand it instead.
      activity.expandPlaylist();
    } else if ("com.mivorio.dev315366.app339320.Radio56873.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      // Determine whether the audio service is playing our playlist (or none at all)
      boolean isPlayingCurrent = (activity.audioService != null)
          && (activity.audioService.getPlaylist() == null
              || activity.audioService.getPlaylist().containsPlaylist(activity.playlist));

      RepeatMode mode = Radio56873.getDefaultRepeatMode();
      PlaylistMode playlistMode = activity.getPlaylistMode();

      // Take over the expanded playlist
      Playlist pl = Radio56873_PlaylistManager.getCurrentPlaylist();
      if (pl != null) {
        // Restore the repeat and playlist modes.
        activity.playlist = pl;
        activity.playlist.setRepeatMode(mode);
        activity.playlist.setPlaylistMode(playlistMode);

        Radio56873.syncPlaylistWithService(activity, activity.playlist);
        Radio56873.refreshListAdapter(activity, activity.getListView());

        // Set the playlist back into the AudioService
        if (isPlayingCurrent) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reset();
        }
        Radio56873.isCacheEnabled();
      }

      // Make sure to cancel the progress indicator
      activity.hideRefreshProgress();
    } else if ("com.mivorio.dev315366.app339320.Radio56873.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // Nothing to do when the playlist was saved
    } else if ("com.mivorio.dev315366.app339320.Radio56873.PlaylistManager.broadcast.ERROR".equals(action)) {
      String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
      if (status != null) {
        // valueOf throws if STATUS is not a PlaylistStatus name. Only ERROR_EXPANDING changes the
        // UI.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        switch (playlistStatus) {
          case ERROR_EXPANDING:
            // Hide any progress indicator that may be visible
            activity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
