package com.mivorio.dev315366.app339320;

/**
 * Opens dialog 2 with title and link only, leaving the other fields blank.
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
        radio.endTrackInfoLookup();
        // The image load is started before the fields are reset.
        radio.loadImage();

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getInfoUrl();

        radio.setDialogValues();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
