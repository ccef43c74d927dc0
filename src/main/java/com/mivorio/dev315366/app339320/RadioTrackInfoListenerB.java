/*
 * Receives looked-up TrackInfo for an AudioItem and shows it on a Radio56910. The loading dialog 3
 * is removed and the fields are reset. The title and description come from the item, and artist,
 * album and year from the TrackInfo. The view is then prepared and dialog 2 is shown.
 */
package com.mivorio.dev315366.app339320;

final class RadioTrackInfoListenerB implements TrackInfoListener5 {
   RadioTrackInfoListenerB(Radio56910 radio, AudioItem audioItem) {
      this.radio = radio;
      this.item = audioItem;
   }

   @Override
   public void onTrackInfo(TrackInfo trackInfo) {
      radio.removeDialog(3);
      Radio56910.resetTrackInfo(radio);
      radio.trackInfoTitle = item.getTitle();
      if (trackInfo != null) {
         radio.trackInfoArtist = trackInfo.getArtist();
         radio.trackInfoAlbum = trackInfo.getAlbum();
         radio.trackInfoYear = trackInfo.getYear();
      } else {
         radio.trackInfoArtist = "";
         radio.trackInfoAlbum = "";
         radio.trackInfoYear = "";
      }
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      Radio56910.prepareTrackInfoView(radio);
      radio.showingTrackInfo = true;
      Radio56910.updateTrackInfoState(radio);
      radio.showDialog(2);
   }

   private final Radio56910 radio;
   private final AudioItem item;
}
