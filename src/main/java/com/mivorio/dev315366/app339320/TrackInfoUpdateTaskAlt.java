/*
 * Removes dialog 3 and drops the Radio56949 load task and pending item before filling the fields
 * from the item alone. A later cancel of dialog 3 therefore finds no task to stop.
 */
package com.mivorio.dev315366.app339320;

/**
 * Opens dialog 2 with title and description only, leaving the other fields blank.
 */
final class TrackInfoUpdateTaskAlt implements Runnable {

    final Radio56949 radio;
    final AudioItem item;

    TrackInfoUpdateTaskAlt(Radio56949 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.pendingItem = null;

        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();

        // A zero scroll offset makes the dialog open at its top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
