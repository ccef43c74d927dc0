/*
 * Handles a TrackInfo result for item: it removes dialog 3, drops the loader and fills the
 * track-info fields. It then sets showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class ShowInfoListenerB
    implements TrackInfoListener5
{

    ShowInfoListenerB(Radio56876 radio56876, AudioItem audioitem)
    {
        radio = radio56876;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio56876.clearTrackInfoLoader(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null TrackInfo leaves artist, album and year empty, but the dialog still opens with
        // the item's title and image.
        if(trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getImage();
        Radio56876.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio56876.clearPendingTrackItem(radio);
        radio.showDialog(2);
    }

    final Radio56876 radio;
    final AudioItem item;
}
