/*
 * Removes dialog 3 and resets the track info, keeping only the item's title and blanking artist,
 * album, year and stream text. It then sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

/**
 * Shows the info dialog with only the item's own title and artwork.
 */
final class TrackInfoFallbackRunnable implements Runnable {
    final Radio56902 radio;
    final AudioItem item;

    TrackInfoFallbackRunnable(Radio56902 activity, AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.resetTrackInfo();
        // Here updateTrackInfoProgress runs before the fields are filled, whereas the load and
        // metadata handlers call it after setting showingTrackInfo.
        radio.updateTrackInfoProgress();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getArtwork();
        radio.refreshTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
