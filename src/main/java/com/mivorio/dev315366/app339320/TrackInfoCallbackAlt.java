package com.mivorio.dev315366.app339320;

/**
 * Shows fetched track info in dialog 2 after closing progress dialog 3.
 */
final class TrackInfoCallbackAlt implements TrackInfoListener5 {
	final Radio56938 radio;
	final AudioItem item;

	TrackInfoCallbackAlt(Radio56938 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Track information is available so show it to the user in a dialog
		radio.removeDialog(3); // Hide the progress dialog

		radio.infoTask = null;
		radio.trackInfoTitle = item.getTitle();

		// A null result still opens the dialog, with blank tag fields.
		if (trackInfo != null) {
			// Create dialog data strings from the track info
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			// Fallback case
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		// All fields are filled first so the dialog never shows values from an earlier track.
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}
}
