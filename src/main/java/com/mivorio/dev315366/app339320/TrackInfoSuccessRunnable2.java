package com.mivorio.dev315366.app339320;

/**
 * This class is used to show the track info dialog for an item without
 * loaded track info.
 */
final class TrackInfoSuccessRunnable2 implements Runnable {
    final Radio56927 radio;
    final AudioItem item;

    /**
     * Instantiates this callback with a reference to the radio activity and the
     * audio item.
     *
     * @param radio a reference to the radio activity
     * @param item  the audio item to get info for
     */
    TrackInfoSuccessRunnable2(Radio56927 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Remove the loading dialog
        radio.removeDialog(3);
        radio.activeTask = null;
        radio.pendingTrackItem = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        // Playlist tracks have no stream details
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;
        // The flag is set before showDialog so that it is already true while the dialog opens.
        radio.showingTrackInfo = true;
        // Finally show the track info dialog
        radio.showDialog(2);

    }

} // TrackInfoSuccessRunnable2
