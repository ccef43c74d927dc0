/*
 * Takes track tags for one item, fills the Radio56873 screen's track info fields and shows dialog
 * 2 after removing dialog 3.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallback56873 implements TrackInfoListener5 {
    final Radio56873 radio;
    final AudioItem item;

    TrackInfoCallback56873(Radio56873 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        Radio56873.clearTrackLoadTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year empty. Title and description always come
        // from the item, and the shoutcast text is always blank.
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
        this.radio.trackInfoDescription = this.item.getDescription();
        // The scroll offset and the pending item are cleared before the dialog is shown.
        Radio56873.clearTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        Radio56873.clearTrackInfoItem(this.radio);
        this.radio.showDialog(2);
    }
}
