/*
 * Removes dialog 3, drops trackTask and pendingItem, and then shows dialog 2 with only the item's
 * title and extra info. Artist, album, year and status text are blanked, and the scroll offset is
 * reset.
 */
package com.mivorio.dev315366.app339320;

final class ResetPlaybackRunnable implements Runnable {
    final Radio56896 radio;
    final AudioItem item;

    ResetPlaybackRunnable(Radio56896 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackTask = null;
        this.radio.pendingItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getExtraInfo();
        // Zero makes ScrollOffsetTask start the dialog at the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
