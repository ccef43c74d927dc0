/*
 * Receives loaded track info for an item of Radio56946, removes dialog 3, clears loadTask and
 * fills the radio's track fields before showing dialog 2. The title and description come from the
 * item and the artist, album and year from the info. The status text is emptied, which replaces
 * anything a stream metadata result left there.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoUpdate2 implements TrackInfoListener5 {

    final Radio56946 radio;
    final AudioItem item;

    TrackInfoUpdate2(Radio56946 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.loadTask = null;
        this.radio.trackTitle = this.item.getTitle();
        // With no track info, the artist, album and year are cleared so no values from an earlier
        // track remain.
        if(trackInfo != null) {
            this.radio.trackArtist = trackInfo.getArtist();
            this.radio.trackAlbum = trackInfo.getAlbum();
            this.radio.trackYear = trackInfo.getYear();
        }
        else {
            this.radio.trackArtist = "";
            this.radio.trackAlbum = "";
            this.radio.trackYear = "";
        }

        this.radio.trackShoutcast = "";
        this.radio.trackDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        // All fields are set before showDialog(2), so it finds this item's values already in
        // place.
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoItem = null;
        this.radio.showDialog(2);
    }
}
