package com.mivorio.dev315366.app339320;

/**
 * Shows the track info dialog with only title and image, before any lookup.
 */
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
        Radio56876.clearTrackInfo(radio);
        // The views are updated before the fields are filled, so they may show the cleared state.
        Radio56876.updateTrackInfoViews(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImage();
        Radio56876.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio56876 radio;
    final AudioItem item;
}
