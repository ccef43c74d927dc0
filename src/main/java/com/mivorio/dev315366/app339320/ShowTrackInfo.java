package com.mivorio.dev315366.app339320;

/**
 * Runnable that opens the track info dialog using only the track's own title and description, with
 * no looked-up or stream details.
 */
final class ShowTrackInfo implements Runnable {
    final Radio56903 radio;
    final AudioItem  track;

    ShowTrackInfo(final Radio56903 radio, final AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    @Override
    public final void run() {
        // Dialog 3 is dismissed first so it does not stay on screen beneath dialog 2.
        radio.removeDialog(3);
        radio.clearTrackInfoLoader();
        radio.clearTrackInfoReference();
        radio.trackInfoTitle = track.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoArtwork = track.getDescription();
        // The fields above are set before the reset, so the dialog is rebuilt from the new values.
        this.radio.resetInfoDialog();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
