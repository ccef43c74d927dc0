package com.mivorio.dev315366.app339320;

/**
 * Fills the track info dialog from a lookup result. A null result still opens the dialog, with the
 * title and URL only.
 */
final class TrackInfoCallback implements TrackInfoListener5 {
    final Radio56873 radio;
    final AudioItem item;

    TrackInfoCallback(Radio56873 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is the loading dialog and dialog 2 shows the info. The loading dialog is
        // removed first so the two are never shown together.
        this.radio.removeDialog(3);
        Radio56873.resetTrackInfo(this.radio);
        this.radio.trackInfoTitle = this.item.c();
        if(info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        }
        else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.d();
        Radio56873.applyTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        Radio56873.refreshTrackInfoView(this.radio);
        this.radio.showDialog(2);
    }
}
