package com.mivorio.dev315366.app339320;

/**
 * Shows the info dialog with only the item's title and link.
 */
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
        Radio56889.hideProgress(radio);
        Radio56889.prepareTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoLink = item.getLink();
        // The fields are refreshed and the flag is set before the dialog is shown.
        Radio56889.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio56889 radio;
    final AudioItem item;
}
