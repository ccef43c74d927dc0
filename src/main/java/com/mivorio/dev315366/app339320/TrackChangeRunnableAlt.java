package com.mivorio.dev315366.app339320;

/**
 * Opens the info dialog with only the item's title and description; every other field is cleared
 * to empty.
 */
final class TrackChangeRunnableAlt implements Runnable {

   final AudioItem item;
   final Radio56878 radio;


   TrackChangeRunnableAlt(Radio56878 radio, AudioItem item) {
	  this.radio = radio;
	  this.item = item;
   }


   @Override
   public final void run() {
	  this.radio.removeDialog(3);
	  this.radio.pendingLookup = null;
	  this.radio.pendingTrack = null;
	  this.radio.trackInfoTitle = this.item.getTitle();
	  this.radio.trackInfoArtist = "";
	  this.radio.trackInfoAlbum = "";
	  this.radio.trackInfoYear = "";
	  this.radio.trackInfoShoutcast = "";
	  this.radio.trackInfoDescription = this.item.getDescription();
	  this.radio.trackInfoScrollY = 0;
	  this.radio.showingTrackInfo = true;
	  this.radio.showDialog(2);
   }
}
