/*
 * Fills a Radio56909's track info from an AudioItem's title and description alone, leaving artist,
 * album, year and shoutcast empty, then swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class ApplyTrackInfoRunnable implements Runnable {
   ApplyTrackInfoRunnable(Radio56909 radio, AudioItem audioItem) {
      this.radio = radio;
      this.item = audioItem;
   }

   @Override
   public void run() {
      radio.removeDialog(3);
      // Clearing loadTask and pendingTrackItem marks the load finished, so a later cancel finds no
      // task to cancel.
      radio.loadTask = null;
      radio.pendingTrackItem = null;
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      // Reset to 0 so the new text opens at the top when scrolled into place.
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }

   private final Radio56909 radio;
   private final AudioItem item;
}
