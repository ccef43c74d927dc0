package com.mivorio.dev315366.app339320;

/**
 * Fills the track info fields from the tags read from the item and swaps the progress dialog (3)
 * for the track info dialog (2).
 */
final class TrackInfoCallback56923 implements TrackInfoListener5 {
    private final Radio56923 radio;
    private final AudioItem item;

    TrackInfoCallback56923(Radio56923 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        // The progress dialog goes first, so it is never left under the info dialog.
        radio.removeDialog(3);
        // Dropping the loader marks the lookup as done.
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year blank.
        radio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        radio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        radio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        // Tags carry no stream data, so the Shoutcast text stays blank.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The item is cleared just before dialog 2 opens.
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
}
