package com.mivorio.dev315366.app339320;

/**
 * This class is used to show the track info dialog for an item without
 * loaded track info.
 *
 */
final class TrackInfoSuccessRunnable implements Runnable {
    final Radio56926 radio;
    final AudioItem item;

    /**
     * Instantiates this callback with a reference to the radio activity and the
     * audio item.
     *
     * @param radio a reference to the radio activity
     * @param item the audio item to get info for
     */
    TrackInfoSuccessRunnable(Radio56926 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Remove the loading dialog
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        radio.trackInfoItem = null;

        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        // Playlist tracks have no stream details
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();

        radio.scrollY = 0;

        // The flag is set before showDialog so that code run while the dialog opens already sees
        // it as visible.
        radio.showingTrackInfo = true;
        // Finally show the track info dialog
        radio.showDialog(2);
    }
    
} // TrackInfoSuccessRunnable
