package com.mivorio.dev315366.app339320;

/**
 * Fills the track info dialog from file tags for one item. Stream status stays empty.
 */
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
        Radio56945.finishTrackInfoTask(this.radio);
        this.radio.infoTitle = this.item.getTitle();
        // With no track info, the artist, album and genre are cleared so no values from an earlier
        // track remain.
        if(trackInfo != null) {
            this.radio.infoArtist = trackInfo.getArtist();
            this.radio.infoAlbum = trackInfo.getAlbum();
            this.radio.infoGenre = trackInfo.getGenre();
        }
        else {
            this.radio.infoArtist = "";
            this.radio.infoAlbum = "";
            this.radio.infoGenre = "";
        }

        this.radio.infoStatus = "";
        this.radio.infoDescription = this.item.getDescription();
        Radio56945.updateTrackInfoViews(this.radio);
        this.radio.trackInfoShowing = true;
        // The controls are updated after trackInfoShowing is set, so they see the dialog as open.
        Radio56945.updateControls(this.radio);
        this.radio.showDialog(2);
    }
}
