/*
 * Besides filling the fields, clears infoLoadTask and pendingInfoTrack so no lookup stays
 * recorded, and removes the progress dialog (3) before dialog 2 opens.
 */
package com.mivorio.dev315366.app339320;

/**
 * Opens dialog 2 with only the item's title and description, leaving the other fields empty.
 */
final class TrackInfoUpdateTask56948 implements Runnable {

    final Radio56948 radio;
    final AudioItem item;

    TrackInfoUpdateTask56948(Radio56948 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        radio.removeDialog(3);
        radio.infoLoadTask = null;
        radio.pendingInfoTrack = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // The dialog's text starts scrolled to the top, and the flag records that track info is
        // showing.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
