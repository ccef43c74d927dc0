package com.mivorio.dev315366.app339320;

/**
 * Shows the track info dialog with only the item's title and description, when its tags could not
 * be read.
 */
final class TrackInfoFailedRunnable implements Runnable {
    final Radio56918 radio;
    final AudioItem item;

    TrackInfoFailedRunnable(Radio56918 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        // Removing the progress dialog first keeps it from staying under the info dialog.
        radio.removeDialog(Radio56918.DIALOG_PROGRESS);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        // On this failure path, the description, not the URL, fills the description field.
        radio.trackInfoDescription = item.getDescription();
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(Radio56918.DIALOG_TRACK_INFO);
    }
}
