/*
 * Shows track info for an AudioItem on a Radio56900 using only what the item holds. It closes
 * dialog 3 and the progress display, clears track state, sets the title and the art URL
 * description with the other fields blank, refreshes the fields and shows dialog 2.
 * clearTrackState runs before the fields are assigned.
 */
package com.mivorio.dev315366.app339320;

final class ShowTrackRunnable implements Runnable {

    // Fields.............................................

    final Radio56900 radio;

    final AudioItem item;

    // Constructors.......................................

    ShowTrackRunnable(Radio56900 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    // Overridden Methods.................................

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio56900.dismissProgress(radio);
        Radio56900.clearTrackState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getArtUrl();
        Radio56900.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
