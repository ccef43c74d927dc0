/*
 * Shows dialog 2 for the item with only its title and art filled in and every other track-info
 * field blank, after removing dialog 3 and dropping the task.
 */
package com.mivorio.dev315366.app339320;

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
      radio.trackInfoTask = null;
      // Here the pending item is cleared before the fields are set, unlike the lookup callback.
      radio.pendingTrackItem = null;
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getArt();
      // The scroll offset returns to 0, so the dialog opens at the top.
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
