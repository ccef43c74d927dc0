/*
 * Copies a loaded TrackInfo for one AudioItem into the track fields of a Radio56901 and shows
 * dialog 2. Dialog 3 and progress are closed first. The title comes from the item, artist, album
 * and year from the info, and the description from the item's art URL. When TrackInfo is null
 * those three fields are set to empty strings.
 */
package com.mivorio.dev315366.app339320;

final class SecondRadioTrackInfoCallback implements TrackInfoListener5 {

    // Fields.............................................

    final Radio56901 radio;

    final AudioItem item;

    // Constructors.......................................

    SecondRadioTrackInfoCallback(Radio56901 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    // Overridden Methods.................................

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo) {
        radio.removeDialog(3);
        Radio56901.dismissProgress(radio);
        radio.trackTitle = item.getTitle();
        if (trackinfo != null) {
            radio.trackArtist = trackinfo.getArtist();
            radio.trackAlbum = trackinfo.getAlbum();
            radio.trackYear = trackinfo.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        radio.trackShoutcast = "";
        radio.trackDescription = item.getArtUrl();
        Radio56901.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        Radio56901.clearTrackState(radio);
        radio.showDialog(2);
    }
}
