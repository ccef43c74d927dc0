/*
 * Opens dialog 2 with only the item's own data. It closes dialog 3, clears the task and pending
 * item, fills title and description from the item, blanks artist, album, year and stream text, and
 * resets the scroll.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoUpdater56935 implements Runnable
{
    final Radio56935 radio;
    final AudioItem item;

    TrackInfoUpdater56935(Radio56935 radio, AudioItem item)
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
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
