/*
 * Removes dialog 3 and clears trackItem and trackInfoTask. It then fills the track fields from the
 * item alone: its title and link, with the other fields blank and scrollY reset to 0. Finally it
 * marks the info as showing and shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class ShowTrackInfoRunnable5 implements Runnable {

   ShowTrackInfoRunnable5(Radio56893 radio, AudioItem item) {
      this.activity = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.trackItem = null;
      this.activity.trackInfoTask = null;
      this.activity.trackTitle = this.item.getTitle();
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
      this.activity.trackShoutcast = "";
      this.activity.trackDescription = this.item.getLink();
      this.activity.scrollY = 0;
      this.activity.showingInfo = true;
      this.activity.showDialog(2);
   }

   final AudioItem item;
   final Radio56893 activity;
}
