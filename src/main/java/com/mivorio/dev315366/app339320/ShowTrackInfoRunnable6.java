/*
 * Shows dialog 2 with only the item's title and art URL. It first removes dialog 3, clears the
 * task and pending item, blanks artist, album, year and shoutcast text, and resets the scroll to
 * the top.
 */
package com.mivorio.dev315366.app339320;

final class ShowTrackInfoRunnable6 implements Runnable {
    final Radio56899 radio;
    final AudioItem item;

    ShowTrackInfoRunnable6(Radio56899 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        // As in the metadata and track-info listeners, the description field carries the item's
        // art URL.
        radio.trackInfoDescription = item.getArtUrl();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
