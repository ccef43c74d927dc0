/*
 * Removes dialog 3, fills Radio56893's track fields from the item and the loaded TrackInfo, then
 * shows dialog 2. Artist, album and year come from the TrackInfo, or are blank when it is null.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoResultHandler implements TrackInfoListener5 {

   TrackInfoResultHandler(Radio56893 radio, AudioItem item) {
      this.activity = radio;
      this.item = item;
   }

   @Override
   public final void onTrackInfoLoaded(TrackInfo info) {
      this.activity.removeDialog(3);
      this.activity.trackItem = null;
      this.activity.trackTitle = this.item.getTitle();
      if(info != null) {
         this.activity.trackArtist = info.getArtist();
         this.activity.trackAlbum = info.getAlbum();
         this.activity.trackYear = info.getYear();
      } else {
         this.activity.trackArtist = "";
         this.activity.trackAlbum = "";
         this.activity.trackYear = "";
      }

      // trackShoutcast is blanked, as in ShowTrackInfoRunnable5; MetadataResultHandler is the
      // handler that fills it.
      this.activity.trackShoutcast = "";
      this.activity.trackDescription = this.item.getLink();
      this.activity.scrollY = 0;
      this.activity.showingInfo = true;
      this.activity.trackInfoTask = null;
      this.activity.showDialog(2);
   }

   final AudioItem item;
   final Radio56893 activity;
}
