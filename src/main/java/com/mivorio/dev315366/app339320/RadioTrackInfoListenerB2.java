/*
 * Turns a loaded TrackInfo for one AudioItem into the Radio56889's track-info fields and shows
 * dialog 2. It first removes dialog 3 and nulls trackInfoItem. The item supplies the title and
 * link. Artist, album and year come from trackinfo, or are blank for null.
 */
package com.mivorio.dev315366.app339320;

final class RadioTrackInfoListenerB2
    implements TrackInfoListener5
{

    RadioTrackInfoListenerB2(Radio56889 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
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
        radio.trackInfoDescription = item.getLink();
        // Scroll offset returns to 0, and trackInfoTask is nulled before the dialog is shown.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final Radio56889 radio;
    final AudioItem item;
}
