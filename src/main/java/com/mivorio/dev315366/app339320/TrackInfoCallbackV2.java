/*
 * Handles fetched track info for an item. It removes dialog 3, clears the task, copies title,
 * artist, album, year and description into the info fields, and shows dialog 2 scrolled to the
 * top.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallbackV2 implements TrackInfoListener5 {
    final Radio56941 radio;
    final AudioItem item;

    TrackInfoCallbackV2(Radio56941 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.infoTitle = item.getTitle();
        // A null result gives empty artist, album and year, and the item title is still used.
        if (info != null) {
            radio.infoArtist = info.getArtist();
            radio.infoAlbum = info.getAlbum();
            radio.infoYear = info.getYear();
        } else {
            radio.infoArtist = "";
            radio.infoAlbum = "";
            radio.infoYear = "";
        }
        radio.infoShoutcast = "";
        radio.pendingDescription = item.getDescription();

        // Reset so the new dialog opens at its top; the pending track is cleared before showing.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrack = null;

        radio.showDialog(2);
    }
}
