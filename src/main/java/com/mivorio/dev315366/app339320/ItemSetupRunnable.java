/*
 * Builds track info from the item alone, when no metadata lookup result is used. It closes dialog
 * 3, clears the task and pending item, keeps only title and description, and blanks the artist,
 * album, year and stream fields. It then resets the scroll and shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class ItemSetupRunnable implements Runnable
{
    final Radio56928 radio;
    final AudioItem item;

    ItemSetupRunnable(Radio56928 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Zero makes the info view open at its top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
