/*
 * Takes loaded track info, removes dialog 3 and clears trackInfoTask. It then fills the trackInfo
 * fields from the item and the result, resets the scroll to the top, clears the pending item and
 * shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class Radio56875TrackInfoCallback implements TrackInfoListener5 {
    final Radio56875 radio;
    final AudioItem item;

    Radio56875TrackInfoCallback(Radio56875 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);

        radio.trackInfoTask = null;

        radio.trackInfoTitle = item.getTitle();

        // A null result still shows dialog 2, with artist, album and year as empty strings.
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

        radio.pendingTrackInfoItem = null;
        radio.showDialog(2);
    }
}
