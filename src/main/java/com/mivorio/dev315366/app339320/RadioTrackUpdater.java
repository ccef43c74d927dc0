package com.mivorio.dev315366.app339320;

/**
 * Fallback that shows dialog 2 with only the item's title and art, after dialog 3 is removed.
 */
final class RadioTrackUpdater implements Runnable {
   final Radio56886 radio;
   final AudioItem item;

   RadioTrackUpdater(Radio56886 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      radio.removeDialog(3);
      Radio56886.clearTrackInfoState(radio);
      // Here the views are refreshed before the fields are set, unlike the lookup callback.
      Radio56886.updateTrackInfoViews(radio);
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoArt = item.getArt();
      Radio56886.prepareTrackInfoFields(radio);
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
