/*
 * Opens dialog 2 for item with only its title and image. It removes dialog 3, clears the loader
 * and pending item, and empties artist, album, year and status text. It then resets the scroll and
 * sets showingTrackInfo.
 */
package com.mivorio.dev315366.app339320;

final class ShowPrepareRunnableB
    implements Runnable
{

    ShowPrepareRunnableB(Radio56876 radio56876, AudioItem audioitem)
    {
        radio = radio56876;
        item = audioitem;
    }

    public final void run()
    {
        radio.removeDialog(3);
        Radio56876.clearTrackInfoLoader(radio);
        Radio56876.clearPendingTrackItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getImage();
        Radio56876.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio56876 radio;
    final AudioItem item;
}
