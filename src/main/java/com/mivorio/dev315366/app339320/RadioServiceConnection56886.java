package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * When the player service binds, reconciles the screen's playlist with the one held by the
 * service.
 */
final class RadioServiceConnection56886 implements ServiceConnection {
   final Radio56886 radio;

   RadioServiceConnection56886(Radio56886 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      // The binder must be a ServiceBinder holding an AudioService, or the casts throw
      // ClassCastException.
      radio.audioService = (AudioService) ((ServiceBinder) service).getService();
      radio.serviceBound = true;
      radio.refreshPlaybackUi();
      // A service paused on this playlist makes the elapsed time blink again.
      if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
         radio.startPlaybackTimer();
      }
      // Nothing is reconciled without a local playlist or a service instance.
      if (radio.playlist == null || radio.audioService == null) {
         return;
      }
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // A service with no playlist or an empty one takes ours; one holding the same items is
      // adopted.
      if (servicePlaylist == null || servicePlaylist.size() == 0) {
         radio.audioService.setPlaylist(radio.playlist);
         radio.audioService.refresh();
      } else if (radio.playlist.hasSameItems(servicePlaylist)) {
         // From here on the screen and the service share one Playlist instance.
         radio.playlist = servicePlaylist;
         radio.audioService.refresh();
         PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
         // The adapter may not be set yet. Then only the field changes.
         if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
         }
      }
      // The early return above skips this, so it runs only with both a playlist and a service.
      if (radio.needsInitialSync) {
         radio.refreshPlaylistView(radio.getListView());
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      radio.serviceBound = false;
   }
}
