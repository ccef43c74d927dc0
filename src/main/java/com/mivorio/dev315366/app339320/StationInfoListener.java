/*
 * Callback for a finished track-info lookup on a Radio56896. It removes dialog 3 and clears
 * trackTask. It then fills the title and description from the item, and artist, album and year
 * from the TrackInfo. It clears the status text and scroll offset, marks the info as showing,
 * drops pendingItem, and shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class StationInfoListener implements TrackInfoListener5 {
    final Radio56896 radio;
    final AudioItem item;

    StationInfoListener(Radio56896 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        this.radio.trackTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null TrackInfo leaves artist, album and year as empty strings rather than null.
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getExtraInfo();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // pendingItem is cleared only after all fields are written, just before the dialog opens.
        this.radio.pendingItem = null;
        this.radio.showDialog(2);
    }
}
