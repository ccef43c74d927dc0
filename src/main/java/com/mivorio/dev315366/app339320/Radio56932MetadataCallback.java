/*
 * Takes a track info lookup result for one item, copies it into the radio's trackInfo fields and
 * opens dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class Radio56932MetadataCallback implements TrackInfoListener5 {
	final Radio56932 radio;
	final AudioItem item;

	Radio56932MetadataCallback(Radio56932 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.radio.removeDialog(3);
		
		// Store the track info
		this.radio.trackInfoItem = null;
		this.radio.trackInfoTitle = item.getTitle();
		// When info is null, artist, album and year become empty strings, so the dialog still
		// opens with the title and description.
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
		// The scroll position is reset so that the scroll task shows the new content from the top.
		this.radio.trackInfoScrollY = 0;

		// Show the dialog
		this.radio.showingTrackInfo = true;
		this.radio.infoTask = null;
		this.radio.showDialog(2);
	}
}
