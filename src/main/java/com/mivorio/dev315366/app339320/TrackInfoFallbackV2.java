package com.mivorio.dev315366.app339320;

/**
 * Shows dialog 2 with only the item's title and URL when no track details can be used.
 */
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

        radio.clearTrackInfo();
        // The state is reset before the fields are filled, the reverse of the order in the
        // callback.
        radio.resetTrackInfoState();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();

        radio.updateTrackInfoViews();

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
