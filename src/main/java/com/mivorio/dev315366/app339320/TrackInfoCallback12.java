/*
 * Takes a track-info lookup result for a Radio56879 screen. It closes dialog 3, drops the load
 * task and takes the title from the item and artist, album and year from the result, blanking all
 * three when the result is null. It then shows dialog 2 with a blank status and the item's image
 * as description.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallback12
implements TrackInfoListener5 {
    final Radio56879 radio;
    final AudioItem item;

    TrackInfoCallback12(Radio56879 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.loadTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getImage();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // gettingTrackItem is cleared only after all fields are filled and showingTrackInfo set.
        this.radio.gettingTrackItem = null;
        this.radio.showDialog(2);
    }
}
