package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Sets up the playback service binding so the activity and the service share one playlist and the
 * UI matches the player state.
 */
final class PlaybackServiceConnectionV2 implements ServiceConnection {
   final Radio56934 radio;

   PlaybackServiceConnectionV2(final Radio56934 radi) {
      radio = radi;
   }

   @Override
   public final void onServiceConnected(final ComponentName componentName, final IBinder service) {
      radio.audioService = (AudioService) ((ServiceBinder) service).getService();
      radio.connected = true;

      // Runs after audioService is set, because refreshing the status reads it.
      Radio56934.refreshStatus(); // Refresh status after we define audioService
      radio.updateNowPlaying();

      // If this playlist is paused in the service, restore the playback UI
      if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getPlayerState() == PlayerState.Paused) {
         Radio56934.resumePlaybackUi(radio);
      }


      if (radio.playlist != null && radio.audioService != null) {
         Playlist serviceList = radio.audioService.getPlaylist();

         // If the service holds a different, non-empty playlist, neither branch runs and the
         // activity keeps its own list.
         if (serviceList == null || serviceList.size() == 0) {
            // Service has no playlist yet: hand it ours.
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.preparePlaylist();
            radio.audioService.setPlaybackMode(Radio56934.currentPlaybackMode());
         } else if (radio.playlist.matches(serviceList)) {
            // The activity adopts the service's instance so both refer to the same playlist
            // object, and the adapter is pointed at it too.
            radio.playlist = serviceList;

            // Adopt the service's playlist.
            radio.audioService.preparePlaylist();
            radio.audioService.setPlaybackMode(Radio56934.currentPlaybackMode());
            Radio56934.currentPlaybackMode();
            // Update playlist
            PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();

            if (adapter != null) {
               adapter.setPlaylist(serviceList);
            }
         }

         Radio56934.currentPlaybackMode();

         // Restore pending list refresh and scroll positions
         if (radio.pendingAutoSelect) {
            Radio56934.restorePendingSync(radio);
            Radio56934.restorePendingScroll(radio);
         }
      }
   }

   @Override
   public final void onServiceDisconnected(final ComponentName componentName) {
      radio.connected = false;
   }
}
