package com.mivorio.dev315366.app339320;

/**
 * Shows dialog 2 with only the item's title and description, leaving the other fields empty.
 */
final class Radio56875TrackInfoTask implements Runnable {
    final Radio56875 radio;
    final AudioItem item;

    Radio56875TrackInfoTask(Radio56875 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dismisses dialog 3 and clears the task and pending item before the fields are refilled.
        radio.removeDialog(3);

        radio.trackInfoTask = null;

        radio.pendingTrackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
