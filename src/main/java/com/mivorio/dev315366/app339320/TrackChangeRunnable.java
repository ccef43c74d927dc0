package com.mivorio.dev315366.app339320;

/**
 * Opens the info dialog with only the item's title and URL; every other field is cleared to empty.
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
	  Radio56877.resetTrackInfoState(this.radio);
	  // Unlike the callback, the view is refreshed before the fields are filled in.
	  Radio56877.updateTrackInfoView(this.radio);
	  this.radio.trackInfoTitle = this.item.getTitle();
	  this.radio.trackInfoArtist = "";
	  this.radio.trackInfoAlbum = "";
	  this.radio.trackInfoYear = "";
	  this.radio.trackInfoShoutcast = "";
	  this.radio.trackInfoUrl = this.item.getUrl();
	  Radio56877.applyTrackInfo(this.radio);
	  this.radio.showingTrackInfo = true;
	  this.radio.showDialog(2);
   }
}
