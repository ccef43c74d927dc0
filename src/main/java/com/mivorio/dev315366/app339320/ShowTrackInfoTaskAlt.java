/*
 * Fills the track info fields from the item alone and opens dialog 2, after closing progress
 * dialog 3 and clearing the pending lookup.
 */
package com.mivorio.dev315366.app339320;

final class ShowTrackInfoTaskAlt implements Runnable {
	final Radio56938 radio;
	final AudioItem item;

	ShowTrackInfoTaskAlt(Radio56938 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3); // Hide the progress dialog
		radio.infoTask = null;
		radio.trackInfoItem = null;

		// Fallback case
		radio.trackInfoTitle = item.getTitle();

		// Artist, album, year and stream fields are blanked so values from an earlier lookup do
		// not carry over.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
