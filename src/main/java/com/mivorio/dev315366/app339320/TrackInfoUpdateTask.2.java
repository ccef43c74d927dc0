package com.mivorio.dev315366.app339320;

/**
 * Opens dialog 2 with only the item's title and info link, leaving the other fields empty.
 */
final class TrackInfoUpdateTask implements Runnable {

    final Radio56948 radio;
    final AudioItem item;

    TrackInfoUpdateTask(Radio56948 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        radio.removeDialog(3);
        radio.endTrackInfoLookup();
        // The image load starts before the fields are reset.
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
