/*
 * Receives a track info lookup result for one item and copies it into the radio's trackInfo fields
 * before opening dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class Radio56931MetadataCallback implements TrackInfoListener5 {
	final Radio56931 radio;
	final AudioItem item;

	Radio56931MetadataCallback(Radio56931 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.radio.removeDialog(3);
		
		// Store the track info
		this.radio.pendingTrackItem = null;
		this.radio.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with blank artist, album and year, so the title
		// and description are always shown.
		if (!(info == null)) {
			this.radio.trackInfoArtist = info.getArtist();
			this.radio.trackInfoAlbum = info.getAlbum();
			this.radio.trackInfoYear = info.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = item.getDescription();
		// Setting the scroll position back to 0 makes the scroll task start the new text at the
		// top.
		this.radio.trackInfoScrollY = 0;

		// Show the dialog
		this.radio.showingTrackInfo = true;
		this.radio.infoTask = null;
		this.radio.showDialog(2);
	}
}
