package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles its playlist with this screen's playlist.
 */
final class PlaybackServiceConnection7 implements ServiceConnection {

   final Radio56878 radio;


   PlaybackServiceConnection7(Radio56878 radio) {
	  this.radio = radio;
   }


   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
	  this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
	  this.radio.serviceBound = true;
	  this.radio.refreshPlaybackUi();
	  // A paused session for this playlist gets its blinking time back.
	  if(this.radio.audioService != null && this.radio.isCurrentPlaylistPlaying() && this.radio.audioService.getPlayerState() == PlayerState.Paused) {
		 this.radio.progressTicker.start();
	  }

	  if(this.radio.playlist != null) {
		 if(this.radio.audioService != null) {
			Playlist servicePlaylist = this.radio.audioService.getPlaylist();
			// An empty service takes this screen's playlist and is told not to auto-play.
			if(servicePlaylist == null || servicePlaylist.size() == 0) {
			   this.radio.audioService.setPlaylist(this.radio.playlist);
			   this.radio.audioService.startPlayback();
			   AudioService service = this.radio.audioService;
			   Radio56878 owner = this.radio;
			   service.setPlayWhenReady(false);
			} else if(this.radio.playlist.isDifferentFrom(servicePlaylist)) {
			   this.radio.playlist = servicePlaylist;
			   this.radio.audioService.startPlayback();
			   AudioService service = this.radio.audioService;
			   Radio56878 owner = this.radio;
			   service.setPlayWhenReady(false);
			   PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
			   if(listAdapter != null) {
				  listAdapter.setPlaylist(servicePlaylist);
			   }
			}

			Radio56878 owner = this.radio;
			// Track 0 is played only when flagged, and only on a non-null service; the flag is then
			// cleared.
			if(this.radio.needsScrollRestore) {
			   this.radio.playTrack(0);
			   this.radio.needsScrollRestore = false;
			}
		 }
	  }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
	  // audioService is not cleared here; only the bound flag drops.
	  this.radio.serviceBound = false;
   }
}
