package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles its playlist with this screen's playlist.
 */
final class PlayerServiceConnection56909 implements ServiceConnection {
   PlayerServiceConnection56909(Radio56909 radio) {
      this.radio = radio;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder service) {
      radio.audioService = (AudioService)((ServiceBinder)service).getService();
      // The service reference and the bound flag are both set before the UI refresh.
      radio.serviceBound = true;
      radio.refreshPlaybackUi();
      // A paused player on this playlist gets its elapsed time blinking again.
      if (radio.audioService != null && radio.isCurrentPlaylistActive() && radio.audioService.getPlayerState() == PlayerState.Paused) {
         radio.pauseTimeDisplay();
      }
      // With no playlist on this screen, nothing is reconciled and a pending auto-play is not run.
      if (radio.playlist != null && radio.audioService != null) {
         Playlist servicePlaylist = radio.audioService.getPlaylist();
         // An empty service takes our playlist; otherwise we adopt the service's one when it is
         // the same playlist.
         if (servicePlaylist == null || servicePlaylist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.applyPlaylist();
         } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
            radio.playlist = servicePlaylist;
            radio.audioService.applyPlaylist();
            PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(servicePlaylist);
            }
         }
         // An auto-play requested before the bind runs now that the service is there.
         if (radio.autoPlayPending) {
            radio.updateList(radio.getListView());
         }
      }
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      // Only the flag is reset. audioService keeps its last reference.
      radio.serviceBound = false;
   }

   private final Radio56909 radio;
}
