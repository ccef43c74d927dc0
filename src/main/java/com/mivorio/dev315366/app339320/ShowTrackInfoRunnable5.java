package com.mivorio.dev315366.app339320;

final class ShowTrackInfoRunnable5 implements Runnable {

   ShowTrackInfoRunnable5(Radio56893 radio, AudioItem item) {
      this.activity = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      // Any progress dialog is removed before the track info dialog is shown.
      this.activity.removeDialog(3);
      Radio56893.resetTrackInfoState(this.activity);
      Radio56893.prepareTrackInfoDialog(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      // Only title and link are known here; all other fields are cleared.
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoLink = this.item.getLink();
      Radio56893.updateTrackInfoViews(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }

   final AudioItem item;
   final Radio56893 activity;
}
