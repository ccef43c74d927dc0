/*
 * On binding, stores the audio service on the shared Radio56898 screen, marks it bound and
 * refreshes playback. It then reconciles playlists: an empty or missing service playlist receives
 * the screen's playlist, while a matching one replaces the screen's own copy and is handed to the
 * list adapter. If neither case applies, the two playlists are left as they are. A pending reload
 * then starts track 0. Disconnection clears only the bound flag and leaves the service reference
 * in place.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connects to the audio service and syncs its playlist with this screen's
final class AudioServiceConnection10 implements ServiceConnection {
  final Radio56898 radio;

  AudioServiceConnection10(Radio56898 paramRadio) {
    this.radio = paramRadio;
  }

  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
    // The binder is cast to ServiceBinder, so binding with any other binder type throws
    // ClassCastException here.
    this.radio.audioService = (AudioService)((ServiceBinder)paramIBinder)
        .getService();
    this.radio.bound = true;
    Playlist.refreshState();
    this.radio.updatePlayback();
    // The elapsed time starts blinking only when the service is paused on the playlist this screen
    // shows.
    if ((this.radio.audioService != null)
        && (this.radio.isPlayingThisPlaylist())
        && (this.radio.audioService.getPlayerState() == PlayerState.Paused))
      this.radio.progressTimer.startBlinking();
    if ((this.radio.playlist != null)
        && (this.radio.audioService != null)) {
      Playlist localPlaylist = this.radio.audioService.getPlaylist();
      // With nothing loaded in the service, the screen's playlist is pushed. The refresh and the
      // mode are applied after setPlaylist so that they act on the new list.
      if ((localPlaylist == null) || (localPlaylist.getCount() == 0)) {
        this.radio.audioService
            .setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
        AudioService localAudioService3 = this.radio.audioService;
        localAudioService3.setPlaylistMode(this.radio.getPlaylistMode());
      } else if (this.radio.playlist.matches(localPlaylist)) {
        // After this assignment the screen and the service hold the same Playlist object, so
        // changes made through either are seen by both.
        this.radio.playlist = localPlaylist;
        this.radio.audioService.refreshPlaylist();
        AudioService localAudioService2 = this.radio.audioService;
        localAudioService2.setPlaylistMode(this.radio.getPlaylistMode());
        this.radio.getPlaylistMode();
        PlaylistAdapter listAdapterAlt = (PlaylistAdapter) this.radio
            .getListAdapter();
        if (listAdapterAlt != null)
          listAdapterAlt.setPlaylist(localPlaylist);
      }
      this.radio.getPlaylistMode();
      // needsReload is only honoured when both a playlist and a service exist. It is cleared after
      // playTrack(0) so that a later reconnection does not restart playback.
      if (this.radio.needsReload) {
        this.radio.playTrack(0);
        this.radio.needsReload = false;
      }
    }
  }

  public void onServiceDisconnected(ComponentName paramComponentName) {
    this.radio.bound = false;
  }
}
