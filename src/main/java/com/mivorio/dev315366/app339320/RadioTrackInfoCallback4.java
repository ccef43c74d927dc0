/*
 * Fills the track info fields of a Radio56900 from a loaded TrackInfo for one AudioItem and shows
 * dialog 2. Dialog 3 and the progress display are closed first. The title comes from the item,
 * artist, album and year from the info, and the description from the item's art URL. A null
 * TrackInfo leaves those three fields blank instead of failing.
 */
package com.mivorio.dev315366.app339320;

final class RadioTrackInfoCallback4 implements TrackInfoListener5 {

    // Fields.............................................

    final Radio56900 radio;

    final AudioItem item;

    // Constructors.......................................

    RadioTrackInfoCallback4(Radio56900 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    // Overridden Methods.................................

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo) {
        radio.removeDialog(3);
        Radio56900.dismissProgress(radio);
        radio.trackInfoTitle = item.getTitle();
        if (trackinfo != null) {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getArtUrl();
        Radio56900.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        Radio56900.clearTrackState(radio);
        radio.showDialog(2);
    }
}
