package com.mivorio.dev315366.app339320;

/**
 * Opens the dialog with only the title and image, without a lookup.
 */
final class ShowTrackInfoRunnable3
implements Runnable {
    final Radio56879 radio;
    final AudioItem item;

    ShowTrackInfoRunnable3(Radio56879 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio56879.hideRefreshProgress(this.radio);
        // The buttons update before showingTrackInfo is set, so they do not see the open dialog
        // yet.
        Radio56879.updateTrackInfoButtons(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getImage();
        Radio56879.refreshTrackInfoView(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
