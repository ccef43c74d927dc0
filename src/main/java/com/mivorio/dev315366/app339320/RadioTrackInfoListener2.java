/*
 * Turns a loaded TrackInfo for one AudioItem into the Radio56888's track-info fields and shows
 * dialog 2, after removing dialog 3 and hiding refresh progress. The title always comes from the
 * item. Artist, album and year come from trackinfo, or are blank when it is null.
 */
package com.mivorio.dev315366.app339320;

final class RadioTrackInfoListener2
    implements TrackInfoListener5
{

    RadioTrackInfoListener2(Radio56888 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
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
        // No stream metadata is involved here, so the shoutcast text is blank. The playlist is
        // saved just before the dialog opens.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getLink();
        radio.refreshPlaybackUi();
        radio.showingTrackInfo = true;
        radio.savePlaylist();
        radio.showDialog(2);
    }

    final Radio56888 radio;
    final AudioItem item;
}
