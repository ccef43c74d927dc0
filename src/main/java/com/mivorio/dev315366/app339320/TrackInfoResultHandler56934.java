/*
 * Handles loaded track info. It removes dialog 3 and clears the task, takes the title and
 * description from the item and artist, album and year from the info, then resets the scroll,
 * marks the info as showing and shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoResultHandler56934 implements TrackInfoListener5
{
    final Radio56934 radio;
    final AudioItem item;

    TrackInfoResultHandler56934(Radio56934 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info)
    {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();

        // A null info leaves artist, album and year as empty strings, not null.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
