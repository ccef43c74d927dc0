/*
 * Shows a Radio56910's track info built only from the AudioItem's title and description. Dialog 3
 * is removed, the static helpers reset and update the track info state, the other text fields are
 * blanked, and dialog 2 is shown.
 */
package com.mivorio.dev315366.app339320;

final class ApplyTrackInfoRunnableB implements Runnable {
   ApplyTrackInfoRunnableB(Radio56910 radio, AudioItem audioItem) {
      this.radio = radio;
      this.item = audioItem;
   }

   @Override
   public void run() {
      radio.removeDialog(3);
      Radio56910.resetTrackInfo(radio);
      Radio56910.updateTrackInfoState(radio);
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      // Runs after every field is set and before showingTrackInfo turns true.
      Radio56910.prepareTrackInfoView(radio);
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }

   private final Radio56910 radio;
   private final AudioItem item;
}
