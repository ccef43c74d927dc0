package com.mivorio.dev315366.app339320;

/**
 * Opens the info dialog with only the item's title and description; every other field is cleared
 * to empty.
 */
final class TrackChangeRunnable implements Runnable {

   final AudioItem item;
   final Radio56877 radio;


   TrackChangeRunnable(Radio56877 radio, AudioItem item) {
	  this.radio = radio;
	  this.item = item;
   }


   @Override
   public final void run() {
	  this.radio.removeDialog(3);
	  this.radio.trackInfoLoader = null;
	  this.radio.pendingTrackInfoItem = null;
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
