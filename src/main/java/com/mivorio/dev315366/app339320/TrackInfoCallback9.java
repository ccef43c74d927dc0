/*
 * Fills the Radio56948 track info fields from a fetched TrackInfo and opens dialog 2, after
 * removing dialog 3 and clearing the load task. Title and description come from the item, and
 * artist, album and year from the result. The shoutcast text is always emptied.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallback9 implements TrackInfoListener5 {

    final Radio56948 radio;
    final AudioItem item;

    TrackInfoCallback9(Radio56948 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfoReceived(TrackInfo info) {
        radio.removeDialog(3);
        radio.infoLoadTask = null;

        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with only the title and description filled in.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
            radio.trackInfoShoutcast = "";
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
            radio.trackInfoShoutcast = "";
        }

        radio.trackInfoDescription = item.getDescription();

        // Resetting the scroll to 0 opens the dialog at the top, and clearing pendingInfoTrack
        // ends the request.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingInfoTrack = null;
        radio.showDialog(2);
    }
}
