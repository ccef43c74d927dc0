/*
 * Shows dialog 2 for an item without any fetched details. After it removes dialog 3 and clears the
 * task and pending item, only the title and description come from the item, the other fields are
 * emptied and the scroll is reset to 0.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoUpdater56934 implements Runnable
{
    final Radio56934 radio;
    final AudioItem item;

    TrackInfoUpdater56934(Radio56934 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.infoTask = null;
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
