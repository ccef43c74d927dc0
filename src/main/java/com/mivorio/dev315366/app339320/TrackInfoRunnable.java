/*
 * Shows dialog 2 for an item with only its title and description, blanking artist, album, year and
 * shoutcast text.
 */
package com.mivorio.dev315366.app339320;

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
        // The load task and pending item are cleared and dialog 3 removed before any field is set;
        // the scroll offset is reset to 0.
        Radio56873.clearTrackLoadTask(this.radio);
        Radio56873.clearTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio56873.clearTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
