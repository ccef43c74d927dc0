/*
 * Connects a Radio56934 to the AudioService. After storing the service and refreshing the
 * now-playing view, it restarts the ticker if this playlist is paused. It then either hands an
 * empty service the screen's playlist or adopts a matching service playlist, in both cases
 * preparing it and switching auto-play off; a non-matching playlist is left as it is. A pending
 * auto-select plays track 0 afterwards. Disconnect clears only the connected flag.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionV2 implements ServiceConnection {
   final Radio56934 radio;

   PlaybackServiceConnectionV2(final Radio56934 radi) {
      radio = radi;
   }

   @Override
   public final void onServiceConnected(final ComponentName componentName, final IBinder service) {
      // The binder must be a ServiceBinder or the cast throws.
      radio.audioService = (AudioService) ((ServiceBinder) service).getService();
      radio.connected = true;

      radio.updateNowPlaying();

      // If this playlist is paused in the service, restore the playback UI
      if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getPlayerState() == PlayerState.Paused) {
         radio.ticker.start();
      }


      if (radio.playlist != null && radio.audioService != null) {
         Playlist serviceList = radio.audioService.getPlaylist();

         if (serviceList == null || serviceList.size() == 0) {
            // Service has no playlist yet: hand it ours.
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.preparePlaylist();
            radio.audioService.setAutoPlay(false);
         } else if (radio.playlist.matches(serviceList)) {
            // The screen now holds the service's own playlist object, and the adapter is pointed
            // at the same one.
            radio.playlist = serviceList;

            // Adopt the service's playlist.
            radio.audioService.preparePlaylist();
            radio.audioService.setAutoPlay(false);
            // Update playlist
            PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();

            if (adapter != null) {
               adapter.setPlaylist(serviceList);
            }
         }

         // Restore pending list refresh and scroll positions
         if (radio.pendingAutoSelect) {
            radio.playTrack(0);
            radio.pendingAutoSelect = false;
         }
      }
   }

   @Override
   public final void onServiceDisconnected(final ComponentName componentName) {
      radio.connected = false;
   }
}
