/*
 * Handles a track info lookup result for Radio56911. It removes dialog 3, fills the title and art
 * from the item, and fills artist, album and year from the result, blanking them when the result
 * is null, then shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoListener implements TrackInfoListener5 {
	final Radio56911 radio;
	final AudioItem item;
	TrackInfoListener(Radio56911 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfoReceived(TrackInfo info) {
		radio.removeDialog(3);
        radio.infoTask = null;

        radio.trackInfoTitle = item.getTitle();
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The status text is cleared so none left from an earlier stream lookup is shown.
        radio.trackInfoShoutcast = "";
        radio.trackInfoArt = item.getArt();

        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.pendingItem = null;
        radio.showDialog(2);
	}
}
