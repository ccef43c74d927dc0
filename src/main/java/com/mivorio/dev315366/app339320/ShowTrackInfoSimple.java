package com.mivorio.dev315366.app339320;

/**
 * Opens the track info dialog with title and description only, in the same order as the lookup
 * callbacks.
 */
final class ShowTrackInfoSimple implements Runnable {
    final Radio56904 radio;
    final AudioItem  track;

    ShowTrackInfoSimple(final Radio56904 radio, final AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    @Override
    public final void run() {
        // Dialog 3 is closed before the loader and reference are cleared.
        radio.removeDialog(3);
        radio.clearTrackInfoLoader();
        radio.clearTrackInfoReference();
        radio.trackInfoTitle = track.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = track.getDescription();
        // Reset after the fields are set, so the new values are shown.
        radio.resetInfoDialog();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
