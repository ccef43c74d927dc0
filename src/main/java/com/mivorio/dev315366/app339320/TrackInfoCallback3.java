package com.mivorio.dev315366.app339320;

/**
 * This class is used to show the track info dialog once the track info
 * for an item has been loaded.
 */
final class TrackInfoCallback3 implements TrackInfoListener5 {
    final Radio56926 radio;
    final AudioItem item;

    /**
     * Instantiates this callback with a reference to the radio activity and the
     * audio item.
     *
     * @param radio a reference to the radio activity
     * @param item  the audio item to get info for
     */
    TrackInfoCallback3(Radio56926 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Remove the loading dialog
        radio.removeDialog(3);
        radio.trackInfoLoader = null;

        radio.trackTitle = item.getTitle();
        // A null result still shows the dialog, with the title and URL filled in and blank artist,
        // album and year.
        if (trackInfo != null) {
            radio.trackArtist = trackInfo.getArtist();
            radio.trackAlbum = trackInfo.getAlbum();
            radio.trackYear = trackInfo.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        // Playlist tracks have no stream details
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();

        // The view is filled in before the flag is set and the dialog is shown, so the dialog
        // opens with the current values.
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        // Always update the share view even if there is no track info
        radio.trackInfoItem = null;
        // Finally show the track info dialog
        radio.showDialog(2);
    }

} // TrackInfoCallback3
