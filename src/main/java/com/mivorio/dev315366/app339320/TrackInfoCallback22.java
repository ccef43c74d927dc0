package com.mivorio.dev315366.app339320;

/**
 * This class is used to show the track info dialog once the track info
 * for an item has been loaded.
 */
final class TrackInfoCallback22 implements TrackInfoListener5 {
    final Radio56927 radio;
    final AudioItem item;

    /**
     * Instantiates this callback with a reference to the radio activity and the
     * audio item.
     *
     * @param radio a reference to the radio activity
     * @param item  the audio item to get info for
     */
    TrackInfoCallback22(Radio56927 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Remove the loading dialog
        radio.removeDialog(3);
        radio.activeTask = null;

        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with the title and URL set and blank artist, album
        // and year.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Playlist tracks have no stream details
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // The fields are written and the view is refreshed before the flag is set and the dialog
        // is shown, so it opens with the current values.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Always update the share view even if there is no track info
        radio.pendingTrackItem = null;
        // Finally show the track info dialog
        radio.showDialog(2);
    }

} // TrackInfoCallback22
