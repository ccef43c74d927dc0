/*
 * Fills the track-info fields of a Radio56933 from a loaded TrackInfo and swaps dialog 3 for
 * dialog 2, always with the item's title and description and an empty shoutcast text.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallback5 implements TrackInfoListener5 {
   final Radio56933 radio;
   final AudioItem item;

   TrackInfoCallback5(final Radio56933 radi, final AudioItem item) {
      radio = radi;
      this.item = item;
   }

   @Override
   public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
      radio.removeDialog(3);
      radio.infoTask = null;

      radio.trackInfoTitle = item.getTitle();

      // A null result leaves artist, album and year empty, yet the dialog still opens, and the
      // scroll offset is reset to 0 either way.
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
}
