/*
 * Binding callback that hands the bound AudioService to Radio56894, then reconciles the activity's
 * playlist with the service's. The activity first refreshes its now-playing display, and the time
 * starts blinking if the service is paused on this playlist. A non-empty service playlist from the
 * same source is adopted by activity and adapter. A missing or empty one is replaced by the
 * activity's playlist. Both paths set the repeat mode, and a pending list refresh plays track 0.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt2 implements ServiceConnection {

   PlaybackServiceConnectionAlt2(Radio56894 radio) {
      this.activity = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder; the service field is set first because every later
      // step reads it.
      ServiceBinder serviceBinder = (ServiceBinder)binder;
      this.activity.audioService = (AudioService)serviceBinder.getService();
      this.activity.serviceBound = true;
      Playlist.refreshState();
      this.activity.refreshNowPlaying();
      if(this.activity.audioService != null && this.activity.isServicePlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
         this.activity.startTimeBlinking();
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         AudioService service;
         Radio56894 radio;
         // A non-empty service playlist from a different source is left alone, and the repeat mode
         // is not set in that case.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.activity.playlist.isSameSource(servicePlaylist)) {
               // Adopting the service's instance gives activity, adapter and service one shared
               // Playlist object.
               this.activity.playlist = servicePlaylist;
               this.activity.audioService.notifyPlaylistChanged();
               service = this.activity.audioService;
               radio = this.activity;
               service.setRepeatMode(Radio56894.getServiceCallback());
               radio = this.activity;
               Radio56894.getServiceCallback();
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.notifyPlaylistChanged();
            service = this.activity.audioService;
            radio = this.activity;
            service.setRepeatMode(Radio56894.getServiceCallback());
         }

         radio = this.activity;
         Radio56894.getServiceCallback();
         if(this.activity.pendingListRefresh) {
            this.activity.playTrack(0);
            // Cleared after playTrack(0), so one request starts playback only once.
            this.activity.pendingListRefresh = false;
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is reset; audioService keeps its last reference.
      this.activity.serviceBound = false;
   }

   final Radio56894 activity;
}
