/*
 * Receives loaded track info: it removes dialog 3, resets the fields, takes the title from the
 * item and artist, album and year from the info, and then opens dialog 2 with showingTrackInfo
 * set.
 */
package com.mivorio.dev315366.app339320;

/**
 * Listens for remote info loading completion and shows the info dialog.
 */
final class TrackInfoLoadHandler implements TrackInfoListener5 {
    final Radio56902 radio;
    final AudioItem item;

    TrackInfoLoadHandler(Radio56902 activity, AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.resetTrackInfo();
        radio.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with those three fields blank.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // No stream data is involved here, so the stream text is always empty.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getArtwork();
        radio.refreshTrackInfoViews();

        radio.showingTrackInfo = true;
        radio.updateTrackInfoProgress();
        radio.showDialog(2);
    }
}
