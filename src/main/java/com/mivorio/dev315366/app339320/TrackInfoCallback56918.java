package com.mivorio.dev315366.app339320;

/**
 * Fills the track info fields from the tags read from the item and swaps the progress dialog for
 * the track info dialog. A null result leaves artist, album and year blank.
 */
final class TrackInfoCallback56918 implements TrackInfoListener5 {
    final Radio56918 radio;
    final AudioItem item;

    TrackInfoCallback56918(Radio56918 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        // Removing the progress dialog first keeps it from staying under the info dialog.
        radio.removeDialog(Radio56918.DIALOG_PROGRESS);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // There is no stream metadata here, so the Shoutcast text is blank.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Resetting the scroll makes the dialog open at the top.
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        // The item is cleared only after all fields are set.
        radio.trackInfoItem = null;
        radio.showDialog(Radio56918.DIALOG_TRACK_INFO);
    }
}
