package com.mivorio.dev315366.app339320;

/**
 * Shows the track info dialog with only the item's title and description, when its tags could not
 * be read.
 */
final class ReportErrorRunnable implements Runnable {
    private final Radio56923 radio;
    private final AudioItem item;

    ReportErrorRunnable(Radio56923 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public void run() {
        // Dialog 3 is removed and the loader dropped before dialog 2 opens.
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        // Every other field is cleared and scroll goes back to 0, so nothing from an earlier item
        // shows.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
