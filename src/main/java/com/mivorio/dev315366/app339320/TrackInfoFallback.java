/*
 * Shows dialog 2 with only the item's title and description when no track details are used. Before
 * that it removes dialog 3, clears the pending task and item, and blanks the other fields.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoFallback implements Runnable {
    final Radio56940 radio;
    final AudioItem item;

    TrackInfoFallback(Radio56940 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);

        radio.trackInfoTask = null;
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // The offset is reset so the dialog starts scrolled to the top.
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
