package com.mivorio.dev315366.app339320;

final class TrackInfoResultHandler implements TrackInfoListener5 {

   TrackInfoResultHandler(Radio56893 radio, AudioItem item) {
      this.activity = radio;
      this.item = item;
   }

   @Override
   public final void onTrackInfoLoaded(TrackInfo info) {
      this.activity.removeDialog(3);
      Radio56893.resetTrackInfoState(this.activity);
      // The title is always the item's own, even when the lookup fails.
      this.activity.trackInfoTitle = this.item.getTitle();
      if(info != null) {
         this.activity.trackInfoArtist = info.getArtist();
         this.activity.trackInfoAlbum = info.getAlbum();
         this.activity.trackInfoYear = info.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      // Track lookups carry no stream data, so that section is cleared.
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoLink = this.item.getLink();
      Radio56893.updateTrackInfoViews(this.activity);
      this.activity.showingTrackInfo = true;
      Radio56893.prepareTrackInfoDialog(this.activity);
      this.activity.showDialog(2);
   }

   final AudioItem item;
   final Radio56893 activity;
}
