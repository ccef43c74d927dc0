/*
 * Runs once the tag read finishes: closes the progress dialog (3), drops the task and the pending
 * item, fills the track info fields of Radio56922, and opens the track info dialog (2).
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoResultCallback56922 implements TrackInfoListener5 {
    private final Radio56922 radio;
    private final AudioItem item;

    TrackInfoResultCallback56922(Radio56922 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result, from a source that could not be read, blanks artist, album and year, so
        // no earlier item's tags remain in those fields.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
