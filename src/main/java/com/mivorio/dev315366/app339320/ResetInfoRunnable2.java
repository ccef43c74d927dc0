package com.mivorio.dev315366.app339320;

final class ResetInfoRunnable2 implements Runnable
{
    final Radio56942    radio;
    final AudioItem     item;

    ResetInfoRunnable2(Radio56942 r, AudioItem audioitem)
    {
        radio = r;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Shows the info dialog with only the item's title and info link, every other field
        // cleared.
        radio.removeDialog(3);
        Radio56942.clearTrackInfo(radio);
        Radio56942.resetInfoState(radio);
        radio.infoTitle = item.getTitle();
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoYear = "";
        radio.infoShoutcast = "";
        radio.infoUrl = item.getInfoUrl();
        Radio56942.prepareInfoDialog(radio);
        radio.showingInfo = true;
        radio.showDialog(2);
    }
}
