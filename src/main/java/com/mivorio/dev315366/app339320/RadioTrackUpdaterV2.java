/*
 * Opens dialog 2 using only the item's title and art, with artist, album, year and status text
 * blank. Dialog 3, the task and the pending item are cleared first.
 */
package com.mivorio.dev315366.app339320;

final class RadioTrackUpdaterV2 implements Runnable {
   final Radio56887 radio;
   final AudioItem item;

   RadioTrackUpdaterV2(Radio56887 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      radio.removeDialog(3);
      Radio56887.clearTrackInfoTask(radio);
      // Here the pending item is cleared before the fields are set, unlike the lookup callback.
      Radio56887.clearTrackInfoItem(radio);
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getArt();
      // The scroll position is reset so the new content is shown from the top.
      Radio56887.resetTrackInfoScroll(radio);
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
