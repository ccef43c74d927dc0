package com.mivorio.dev315366.app339320;

/**
 * Shows the track info dialog with only the item's title and detail, without fetching tag or
 * stream data.
 */
final class ShowTrackInfoRunnable2 implements Runnable {
    final Radio56925 radio;
    final AudioItem item;

    ShowTrackInfoRunnable2(Radio56925 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;

        // Reset state before opening
        radio.gettingTrackInfo = null;


        // Prepare all the UI display data that this dialog doesn't have
        radio.trackInfoTitle = item.getTitle();
        // Values left from an earlier lookup are blanked so they do not appear for this item.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;

        // Open the dialog
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
