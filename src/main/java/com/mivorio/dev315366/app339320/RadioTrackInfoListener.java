/*
 * Receives looked-up TrackInfo for an AudioItem and shows it on a Radio56909. Dialog 3 is removed
 * and loadTask and pendingTrackItem are cleared. Title and description come from the item, artist,
 * album and year from the TrackInfo, and then dialog 2 is shown.
 */
package com.mivorio.dev315366.app339320;

final class RadioTrackInfoListener implements TrackInfoListener5 {
   RadioTrackInfoListener(Radio56909 radio, AudioItem audioItem) {
      this.radio = radio;
      this.item = audioItem;
   }

   @Override
   public void onTrackInfo(TrackInfo trackInfo) {
      radio.removeDialog(3);
      radio.loadTask = null;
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
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.pendingTrackItem = null;
      radio.showDialog(2);
   }

   private final Radio56909 radio;
   private final AudioItem item;
}
