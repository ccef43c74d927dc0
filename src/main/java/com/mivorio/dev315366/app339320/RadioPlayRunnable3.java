/*
 * Shows track info for an AudioItem without any looked-up data. It removes dialog 3, hides refresh
 * progress and saves the playlist. Then it sets title and link from the item, blanks the other
 * fields, refreshes the playback UI, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class RadioPlayRunnable3
    implements Runnable
{

    RadioPlayRunnable3(Radio56888 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        radio.savePlaylist();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getLink();
        radio.refreshPlaybackUi();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio56888 radio;
    final AudioItem item;
}
