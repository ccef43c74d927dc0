/*
 * Takes a track-info lookup result for a Radio56880 screen. It closes dialog 3, drops
 * trackInfoTask and takes the title from the item and artist, album and year from the result,
 * blanking all three when the result is null. It then shows dialog 2 with a blank status and the
 * item's image as description.
 */
package com.mivorio.dev315366.app339320;

final class SecondaryTrackInfoCallback
implements TrackInfoListener5 {
    final Radio56880 radio;
    final AudioItem item;

    SecondaryTrackInfoCallback(Radio56880 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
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
        // pendingTrack is cleared only after every field is filled and showingTrackInfo set.
        this.radio.pendingTrack = null;
        this.radio.showDialog(2);
    }
}
