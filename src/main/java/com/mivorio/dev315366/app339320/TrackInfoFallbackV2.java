/*
 * Shows dialog 2 with only the item's title and description when no track details are used. Before
 * that it removes dialog 3, clears the pending task and track, and blanks the other fields.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoFallbackV2 implements Runnable {
    final Radio56941 radio;
    final AudioItem item;

    TrackInfoFallbackV2(Radio56941 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);

        radio.trackInfoTask = null;
        radio.pendingTrack = null;
        radio.infoTitle = item.getTitle();
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoYear = "";
        radio.infoShoutcast = "";
        radio.pendingDescription = item.getDescription();

        // The offset is reset so the dialog starts scrolled to the top.
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
