/*
 * Fills Radio56946's track fields from the item alone, with no lookup. It then clears the running
 * task and pending item, and shows dialog 2 in place of dialog 3.
 */
package com.mivorio.dev315366.app339320;

final class ShowTrackInfoRunnable56946 implements Runnable {

    final Radio56946 radio;
    final AudioItem item;

    ShowTrackInfoRunnable56946(Radio56946 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.loadTask = null;
        this.radio.trackInfoItem = null;
        this.radio.trackTitle = this.item.getTitle();
        this.radio.trackArtist = "";
        this.radio.trackAlbum = "";
        this.radio.trackYear = "";
        this.radio.trackShoutcast = "";
        this.radio.trackDescription = this.item.getDescription();
        // Reset to 0 so the dialog opens scrolled to its top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
