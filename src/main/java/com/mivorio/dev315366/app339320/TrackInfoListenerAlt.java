/*
 * Receives a track info lookup result for an item. It closes dialog 3 and clears infoTask and the
 * pending info item. It fills artist, album and year from the result, or uses empty strings when
 * the result is null, and takes title and description from the item. It then resets the scroll,
 * sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoListenerAlt implements TrackInfoListener5
{
    final Radio56929 radio;
    final AudioItem item;

    TrackInfoListenerAlt(Radio56929 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        if (trackinfo != null)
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
        // No stream metadata comes with this result, so the stream stats field is cleared.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackInfoItem = null;
        radio.showDialog(2);
    }
}
