/*
 * Receives track tags for an item on Radio56942. It closes dialog 3, clears the task, fills title,
 * artist, album and year, and opens dialog 2 scrolled to the top.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallback8 implements TrackInfoListener5
{
    final Radio56942    radio;
    final AudioItem     item;

    TrackInfoCallback8(Radio56942 r, AudioItem audioitem)
    {
        radio = r;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.infoTitle = item.getTitle();
        // A null result blanks artist, album and year, while the title and description still come
        // from the item.
        if (trackinfo != null)
        {
            radio.infoArtist = trackinfo.getArtist();
            radio.infoAlbum = trackinfo.getAlbum();
            radio.infoYear = trackinfo.getYear();
        } else
        {
            radio.infoArtist = "";
            radio.infoAlbum = "";
            radio.infoYear = "";
        }
        // The station text is cleared, because this callback handles track tags rather than stream
        // status.
        radio.infoShoutcast = "";
        radio.infoDescription = item.getDescription();
        radio.scrollY = 0;
        radio.showingInfo = true;
        radio.pendingItem = null;
        radio.showDialog(2);
    }
}
