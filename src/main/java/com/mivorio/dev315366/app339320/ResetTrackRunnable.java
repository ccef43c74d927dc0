package com.mivorio.dev315366.app339320;

final class ResetTrackRunnable implements Runnable {
    private final Radio56922 radio;
    private final AudioItem item;

    ResetTrackRunnable(Radio56922 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows the info dialog with only the item's title and URL; all looked-up fields are blanked.
     */
    public void run() {
        radio.removeDialog(3);
        Radio56922.resetTrackInfoState(radio);
        Radio56922.invalidateMenuState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        Radio56922.refreshTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
