/*
 * Copies a fetched TrackInfo into the Radio56949 track fields and shows dialog 2, once dialog 3 is
 * removed and trackInfoTask is cleared. The item supplies title and description; artist, album and
 * year come from the result. trackShoutcast is always set empty.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallbackAlt2 implements TrackInfoListener5 {

    final Radio56949 radio;
    final AudioItem item;

    TrackInfoCallbackAlt2(Radio56949 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;

        radio.trackTitle = item.getTitle();
        if (info != null) {
            radio.trackArtist = info.getArtist();
            radio.trackAlbum = info.getAlbum();
            radio.trackYear = info.getYear();
            radio.trackShoutcast = "";
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
            radio.trackShoutcast = "";
        }

        radio.trackDescription = item.getDescription();

        // The scroll offset goes back to 0, so the dialog opens at its top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingItem = null;
        radio.showDialog(2);
    }
}
