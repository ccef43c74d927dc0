/*
 * Fills the track information fields from loaded tag data and shows dialog 2, after removing
 * dialog 3 and clearing the loader and pending item. A null TrackInfo leaves artist, album and
 * year blank. The stream text is always blanked and the scroll offset reset to 0.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoHandler implements TrackInfoListener5 {
   final Radio56936 radio;
   final AudioItem item;

   TrackInfoHandler(Radio56936 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onTrackInfoLoaded(TrackInfo info) {
      this.radio.removeDialog(3);
      this.radio.trackInfoLoader = null;
      this.radio.trackInfoTitle = this.item.getTitle();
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
      this.radio.pendingTrackInfoItem = null;
      this.radio.showDialog(2);
   }
}
