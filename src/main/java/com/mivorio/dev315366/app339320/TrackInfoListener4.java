/*
 * Handles a track info lookup result for an item. It closes dialog 3 and clears the task and the
 * pending item. It takes artist, album and year from the result, or uses empty strings when the
 * result is null, and takes title and description from the item. It then resets the scroll and
 * opens dialog 2 with showingTrackInfo set.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoListener4 implements TrackInfoListener5
{
    final Radio56928 radio;
    final AudioItem item;

    TrackInfoListener4(Radio56928 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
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
        // This path carries no stream metadata, so the stream stats text is emptied.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
}
