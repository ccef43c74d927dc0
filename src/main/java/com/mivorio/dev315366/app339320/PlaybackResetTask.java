/*
 * Shows the track information dialog for an item with only its title and description. Artist,
 * album, year and stream text are blanked after dialog 3 is removed and the loader and pending
 * item are cleared, so nothing from an earlier track remains.
 */
package com.mivorio.dev315366.app339320;

final class PlaybackResetTask implements Runnable {
   final Radio56936 radio;
   final AudioItem item;

   PlaybackResetTask(Radio56936 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      this.radio.trackInfoLoader = null;
      this.radio.pendingTrackInfoItem = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
