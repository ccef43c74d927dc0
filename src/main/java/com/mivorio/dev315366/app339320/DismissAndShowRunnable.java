/*
 * Replaces dialog 3 with dialog 2 for one item, using only its title and description. It clears
 * infoTask and pendingTrackItem, blanks the artist, album, year and shoutcast text, resets the
 * saved scroll to the top, and sets showingTrackInfo before calling showDialog(2).
 */
package com.mivorio.dev315366.app339320;

final class DismissAndShowRunnable implements Runnable {
   final Radio56933 radio;
   final AudioItem item;

   DismissAndShowRunnable(final Radio56933 radi, final AudioItem item) {
      radio = radi;
      this.item = item;
   }

   @Override
   public final void run() {
      radio.removeDialog(3);
      radio.infoTask = null;
      radio.pendingTrackItem = null;
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
