package com.mivorio.dev315366.app339320;

/**
 * Shows dialog 2 with only the item's title and description, leaving artist, album, year and
 * stream fields empty.
 */
final class Radio56874TrackInfoTask implements Runnable {
    final Radio56874 radio;
    final AudioItem item;

    Radio56874TrackInfoTask(Radio56874 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dismisses dialog 3 and clears the loader and pending item before the dialog 2 fields are refilled.
        radio.removeDialog(3);

        radio.trackInfoLoader = null;

        radio.pendingTrackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();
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
