package com.mivorio.dev315366.app339320;

/**
 * Fills the track info fields from a fetched result and opens dialog 2, replacing progress dialog
 * 3.
 */
final class TrackInfoCallback6 implements TrackInfoListener5 {
	final Radio56937 radio;
	final AudioItem item;

	TrackInfoCallback6(Radio56937 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Track information is available so show it to the user in a dialog
		radio.removeDialog(3); // Hide the progress dialog

		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();

		// A null result still opens the dialog, with blank artist, album and year.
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

		// Every info field is set before the dialog is prepared, so no stale value from an earlier
		// track is shown.
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}
}
