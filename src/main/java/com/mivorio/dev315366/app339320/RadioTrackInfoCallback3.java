/*
 * Handles a track-info lookup result for one item by removing dialog 3, dropping the task, filling
 * the activity's fields from the item and result, and showing dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class RadioTrackInfoCallback3 implements TrackInfoListener5 {
   final Radio56886 radio;
   final AudioItem item;

   RadioTrackInfoCallback3(Radio56886 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      radio.removeDialog(3);
      radio.trackInfoTask = null;
      radio.trackInfoTitle = item.getTitle();
      // A null result blanks artist, album and year instead of keeping an earlier track's values.
      if (info != null) {
         radio.trackInfoArtist = info.getArtist();
         radio.trackInfoAlbum = info.getAlbum();
         radio.trackInfoYear = info.getYear();
      } else {
         radio.trackInfoArtist = "";
         radio.trackInfoAlbum = "";
         radio.trackInfoYear = "";
      }

      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getArt();
      // The scroll offset goes back to the top, so the new details are shown from the start.
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.pendingTrackItem = null;
      radio.showDialog(2);
   }
}
