/*
 * Shows dialog 2 for an item with no lookup result. After closing dialog 3 and dropping the load
 * task, it fills only the title and the image, blanks every other track-info field and resets the
 * scroll to the top.
 */
package com.mivorio.dev315366.app339320;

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
        this.radio.loadTask = null;
        // The pending item is cleared before the fields are filled, unlike in the lookup callbacks.
        this.radio.gettingTrackItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getImage();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
