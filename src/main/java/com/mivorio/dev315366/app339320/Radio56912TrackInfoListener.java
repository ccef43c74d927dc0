/*
 * Handles a track info lookup result for Radio56912. It closes dialog 3, copies artist, album and
 * year from the result or blanks them when the result is null, takes the title and art from the
 * item, resets the scroll offset and opens dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class Radio56912TrackInfoListener implements TrackInfoListener5 {
	final Radio56912 radio;
	final AudioItem item;

	Radio56912TrackInfoListener(Radio56912 radio, AudioItem item) {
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
		radio.trackInfoShoutcast = "";
		// The art value is stored in the description field.
		radio.trackInfoDescription = item.getArt();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.pendingItem = null;
		radio.showDialog(2);
	}
}
