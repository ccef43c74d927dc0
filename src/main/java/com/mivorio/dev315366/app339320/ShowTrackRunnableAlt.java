/*
 * Shows track info for an AudioItem on a Radio56901 using only the item itself. It closes dialog 3
 * and progress, clears track state, fills the title and art URL description with the other fields
 * empty, refreshes and shows dialog 2. clearTrackState is called before the fields are set.
 */
package com.mivorio.dev315366.app339320;

final class ShowTrackRunnableAlt implements Runnable {

    // Fields.............................................

    final Radio56901 radio;

    final AudioItem item;

    // Constructors.......................................

    ShowTrackRunnableAlt(Radio56901 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    // Overridden Methods.................................

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio56901.dismissProgress(radio);
        Radio56901.clearTrackState(radio);
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getArtUrl();
        Radio56901.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
