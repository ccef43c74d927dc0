/*
 * Connects a Radio56910 to AudioService. On connect it stores the service, marks it bound,
 * refreshes the now-playing display, and resumes playback if the radio's playlist is paused in the
 * service. It then reconciles the playlists: an empty service playlist is filled from the radio's,
 * while a service playlist with the same tracks replaces the radio's and the adapter's. On
 * disconnect only serviceBound is cleared.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
   AudioServiceConnection(Radio56910 radio) {
      this.radio = radio;
   }

   @Override
   public void onServiceConnected(ComponentName componentName, IBinder service) {
      // The binder must be a ServiceBinder; any other IBinder fails this cast with
      // ClassCastException.
      radio.audioService = (AudioService)((ServiceBinder)service).getService();
      radio.serviceBound = true;
      Radio56910.refreshServiceState();
      radio.updateNowPlaying();
      // Resumes only when the radio's own playlist is the one playing and the service reports
      // Paused.
      if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
         Radio56910.resumePlayback(radio);
      }
      if (radio.playlist != null && radio.audioService != null) {
         Playlist servicePlaylist = radio.audioService.getPlaylist();
         // An empty service takes our playlist; otherwise adopt the service's one when it matches ours.
         if (servicePlaylist == null || servicePlaylist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
            radio.audioService.setAutoPlay(Radio56910.getCacheKey());
         } else if (radio.playlist.hasSameTracks(servicePlaylist)) {
            radio.playlist = servicePlaylist;
            radio.audioService.refresh();
            radio.audioService.setAutoPlay(Radio56910.getCacheKey());
            Radio56910.getCacheKey();
            // The adapter gets the service's playlist as well, so the list and the player use the
            // same object; a null adapter is skipped.
            PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(servicePlaylist);
            }
         }
         Radio56910.getCacheKey();
         // Sync runs only after reconciliation, and only when both a playlist and the service
         // exist.
         if (radio.needsSync) {
            Radio56910.startSync(radio);
            Radio56910.finishSync(radio);
         }
      }
   }

   @Override
   public void onServiceDisconnected(ComponentName componentName) {
      radio.serviceBound = false;
   }

   private final Radio56910 radio;
}
