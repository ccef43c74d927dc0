/*
 * Swaps Radio56922's dialog 3 for dialog 2, filled only from the stored item with no looked-up
 * details.
 */
package com.mivorio.dev315366.app339320;

final class ResetTrackRunnable implements Runnable {
    private final Radio56922 radio;
    private final AudioItem item;

    ResetTrackRunnable(Radio56922 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows the info dialog with only the item's title and description; all looked-up fields are blanked.
     */
    public void run() {
        // Dialog 3 is removed and the task and item are cleared before dialog 2 opens, so a later
        // cancel of dialog 3 finds no task to stop.
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoItem = null;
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
