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

		radio.finishTrackInfoRequest();
		radio.infoTitle = item.getTitle();

		// A null result still opens the dialog, with blank artist, album and genre.
		if (trackInfo != null) {
			// Create dialog data strings from the track info
			radio.infoArtist = trackInfo.getArtist();
			radio.infoAlbum = trackInfo.getAlbum();
			radio.infoGenre = trackInfo.getGenre();
		} else {
			// Fallback case
			radio.infoArtist = "";
			radio.infoAlbum = "";
			radio.infoGenre = "";
		}
		radio.infoStatus = "";
		radio.infoDescription = item.getDescription();

		// Every info field is set before the dialog is prepared, so no stale value from an earlier
		// track is shown.
		radio.prepareTrackInfoDialog();

		radio.infoDialogShown = true;
		radio.resetTrackInfoRequest();
		radio.showDialog(2);
	}
}
