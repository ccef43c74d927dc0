package com.mivorio.dev315366.app339320;

/**
 * Opens the info dialog with only the item's title and URL and clears all other fields.
 */
final class TrackInfoRunnable implements Runnable {
    final Radio56873 radio;
    final AudioItem item;

    TrackInfoRunnable(Radio56873 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        this.radio.removeDialog(3);
        Radio56873.resetTrackInfo(this.radio);
        // The view is refreshed before the fields are set; the new values reach the dialog through
        // applyTrackInfo.
        Radio56873.refreshTrackInfoView(this.radio);
        this.radio.trackInfoTitle = this.item.c();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.d();
        Radio56873.applyTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
