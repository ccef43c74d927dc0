/*
 * Copies a track info lookup result into the Radio56878 screen's fields and shows dialog 2 once
 * dialog 3 is removed and pendingLookup cleared; the Shoutcast text is emptied, the item supplies
 * the description and scrolling restarts at 0.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallbackAlt3 implements TrackInfoListener5 {

   final AudioItem item;
   final Radio56878 radio;


   TrackInfoCallbackAlt3(Radio56878 radio, AudioItem item) {
	  this.radio = radio;
	  this.item = item;
   }


   @Override
   public final void onResult(TrackInfo info) {
	  this.radio.removeDialog(3);
	  this.radio.pendingLookup = null;
	  this.radio.trackInfoTitle = this.item.getTitle();
	  // A null result still opens the dialog, with the title and description but with empty artist,
	  // album and year.
	  if(info != null) {
		 this.radio.trackInfoArtist = info.getArtist();
		 this.radio.trackInfoAlbum = info.getAlbum();
		 this.radio.trackInfoYear = info.getYear();
	  } else {
		 this.radio.trackInfoArtist = "";
		 this.radio.trackInfoAlbum = "";
		 this.radio.trackInfoYear = "";
	  }

	  this.radio.trackInfoShoutcast = "";
	  this.radio.trackInfoDescription = this.item.getDescription();
	  this.radio.trackInfoScrollY = 0;
	  this.radio.showingTrackInfo = true;
	  // pendingTrack is dropped right before the dialog is shown.
	  this.radio.pendingTrack = null;
	  this.radio.showDialog(2);
   }
}
