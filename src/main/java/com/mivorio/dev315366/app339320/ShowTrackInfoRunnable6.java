package com.mivorio.dev315366.app339320;

/**
 * Shows the dialog with only the title and art URL, without a lookup.
 */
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
        Radio56899.hideRefreshProgress(radio);
        // Unlike the listeners, this clears the track info before the fields are set.
        Radio56899.clearTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getArtUrl();
        Radio56899.refreshTrackInfoView(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
