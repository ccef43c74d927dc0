/*
 * Shows track info for an AudioItem from the item alone. After removing dialog 3 and nulling
 * trackInfoItem and trackInfoTask, it sets title and link, blanks the other fields, sets scroll
 * offset 0 and showingTrackInfo, then shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class RadioPlayRunnableB
    implements Runnable
{

    RadioPlayRunnableB(Radio56889 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getLink();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio56889 radio;
    final AudioItem item;
}
