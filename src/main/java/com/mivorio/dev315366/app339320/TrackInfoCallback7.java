/*
 * Handles fetched track info for an item. It removes dialog 3, clears the task, copies title,
 * artist, album, year and description into the screen's fields, and shows dialog 2 scrolled to the
 * top.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallback7 implements TrackInfoListener5 {
    final Radio56940 radio;
    final AudioItem item;

    TrackInfoCallback7(Radio56940 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result gives empty artist, album and year, and the item title is still used.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // Reset so the new dialog opens at its top; the pending item is cleared before showing.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;

        radio.showDialog(2);
    }
}
