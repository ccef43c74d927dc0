/*
 * Receives loaded track info for an item of Radio56945, removes dialog 3, clears the task
 * reference and fills the radio's trackInfo fields before showing dialog 2. The title and
 * description come from the item and the artist, album and year from the info, and the status text
 * is always emptied.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoUpdate implements TrackInfoListener5 {

    final Radio56945 radio;
    final AudioItem item;

    TrackInfoUpdate(Radio56945 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // With no track info, the artist, album and year are cleared so no values from an earlier
        // track remain.
        if(trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        }
        else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        // All fields are set before showDialog(2), so it finds this item's values already in
        // place.
        this.radio.showingTrackInfo = true;
        this.radio.pendingTrackInfoItem = null;
        this.radio.showDialog(2);
    }
}
