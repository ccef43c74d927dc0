/*
 * Attaches Radio56936 to the audio service once bound: it stores the service, refreshes the now
 * playing display and restarts the update timer for a paused playlist. It then reconciles
 * playlists. A non-empty service playlist that matches replaces the radio's own, while a null or
 * empty one receives the radio's playlist. A pending sync request then starts track 0.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
   final Radio56936 radio;

   PlayerServiceConnection3(Radio56936 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
      this.radio.serviceBound = true;
      Radio56936.isTimeDisplayEnabled();

      this.radio.updateNowPlaying();
      // The timer is restarted here only when a playlist is showing and the service reports the
      // Paused state.
      if(this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getPlaybackState() == PlayerState.Paused) {
         this.radio.startUpdateTimer();
      }

      PlaylistAdapter adapter;
      if(this.radio.playlist != null && this.radio.audioService != null) {
         Playlist playlist = this.radio.audioService.getPlaylist();
         if(playlist != null && playlist.size() != 0) {
            // Adopting the service's own instance puts radio, service and adapter on one object. A
            // non-empty playlist that does not match is left alone, and the radio keeps its own.
            if(this.radio.playlist.matches(playlist)) {
               this.radio.playlist = playlist;
               this.radio.audioService.refreshPlaylist();
               this.radio.audioService.setAutoPlay(Radio56936.isSeekBarEnabled());
               Radio56936.isSeekBarEnabled();

               adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(playlist);
               }
            }
         } else {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refreshPlaylist();
            this.radio.audioService.setAutoPlay(Radio56936.isSeekBarEnabled());
         }

         Radio56936.isSeekBarEnabled();

         // Runs after either branch, even after a mismatch, so a pending request plays track 0 and
         // then clears the flag.
         if(this.radio.pendingPlaylistSync) {
            this.radio.playTrack(0);
            this.radio.pendingPlaylistSync = false;
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName className) {
      this.radio.serviceBound = false;
   }
}
