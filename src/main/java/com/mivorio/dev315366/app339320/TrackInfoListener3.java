package com.mivorio.dev315366.app339320;

/**
 * Fills the track info fields from tag data, then swaps wait dialog 3 for dialog 2.
 */
final class TrackInfoListener3 implements TrackInfoListener5 {
    final Radio56925 radio;
    final AudioItem item;

    TrackInfoListener3(Radio56925 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        // First order of business:  get out of waiting mode
        radio.removeDialog(3);

        radio.trackInfoTask = null;

        // Prepare all the UI display data that this dialog doesn't have
        radio.trackInfoTitle = item.getTitle();
        // Null info leaves artist, album and year blank rather than carrying over the last track's
        // values.
        if (info == null) {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        } else {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }

        // Tag data has no stream status, so the shoutcast text is cleared.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;

        // Open the dialog
        radio.showingTrackInfo = true;
        radio.gettingTrackInfo = null;
        radio.showDialog(2);
    }
}
