/*
 * Shows an item's track info without looking anything up: it takes only the title and description
 * from the item and clears the task and pending item.
 */
package com.mivorio.dev315366.app339320;

final class ShowTrackInfoRunnable56945 implements Runnable {

    final Radio56945 radio;
    final AudioItem item;

    ShowTrackInfoRunnable56945(Radio56945 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // These fields are emptied, not left alone, so nothing from an earlier item stays in the
        // dialog.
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
