package com.mivorio.dev315366.app339320;

/**
 * Opens the info dialog from the item alone, with no fetched metadata and every extra field blank.
 */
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
        Radio56928.access$4200(radio);
        Radio56928.access$5000(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio56928.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
