/*
 * Fills the track-info fields from a TrackInfo result and shows dialog 2, after removing dialog 3
 * and clearing the task reference. A null result leaves artist, album and year empty, while a
 * non-null one copies them as returned. The shoutcast text is always empty, the description is the
 * art URL, scroll starts at the top and the pending item is cleared.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoListener7 implements TrackInfoListener5 {
    final Radio56899 radio;
    final AudioItem item;

    TrackInfoListener7(Radio56899 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getArtUrl();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
}
