/*
 * On connecting to the audio service, stores the service, refreshes the playback UI and reconciles
 * the service's playlist with the activity's. It then starts a play request that was waiting for
 * the binding. Disconnect only clears bound and leaves the audioService reference as it was.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection2 implements ServiceConnection {
   final Radio56887 radio;

   RadioServiceConnection2(Radio56887 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName service, IBinder binder) {
      // The binder must be a ServiceBinder wrapping an AudioService, or the cast throws
      // ClassCastException.
      radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
      radio.bound = true;
      Radio56887.isSeekEnabled();
      radio.refreshPlaybackUi();
      // The progress ticker is started here only when the service is paused on this activity's
      // playlist.
      if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
         Radio56887.startProgressTicker(radio);
      }

      if (radio.playlist != null && radio.audioService != null) {
         Playlist playlist = radio.audioService.getPlaylist();
         // A non-empty service playlist that does not match is left untouched, and the activity
         // keeps its own.
         if (playlist != null && playlist.size() != 0) {
            // On a match the activity adopts the service's instance and points the adapter at it,
            // so both work on one object.
            if (radio.playlist.matches(playlist)) {
               radio.playlist = playlist;
               radio.audioService.refreshPlaylist();
               radio.audioService.setRepeatMode(Radio56887.defaultRepeatMode());
               Radio56887.defaultRepeatMode();
               PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(playlist);
               }
            }
         } else {
            // An empty or null service playlist is replaced by the activity's own before
            // refreshing.
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refreshPlaylist();
            radio.audioService.setRepeatMode(Radio56887.defaultRepeatMode());
         }

         Radio56887.defaultRepeatMode();
         // The pending play request runs only after the playlist is settled, and it is cleared
         // afterwards so it fires once.
         if (radio.pendingPlayerSync) {
            Radio56887.playFirstTrack(radio);
            Radio56887.clearPendingPlayerSync(radio);
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName service) {
      // Only the flag reports the loss, so audioService still holds the old reference.
      radio.bound = false;
   }
}
