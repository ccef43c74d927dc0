/*
 * Turns a track lookup result into the Radio56904 info dialog. It removes dialog 3 and the loader,
 * takes the title and description from the track and the artist, album and year from the result,
 * and then shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class LookupCallback implements TrackInfoListener5 {
    final Radio56904 radio;
    final AudioItem  track;

    LookupCallback(final Radio56904 radio, final AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    @Override
    public final void onLookupResult(final TrackInfo info) {
        radio.removeDialog(3);
        radio.clearTrackInfoLoader();
        radio.trackInfoTitle = track.getTitle();

        // A null result blanks artist, album and year, so no values from an earlier lookup remain.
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
        radio.trackInfoDescription = track.getDescription();
        radio.resetInfoDialog();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoReference();
        radio.showDialog(2);
    }
}
