package com.mivorio.dev315366.app339320;

/**
 * Opens the info dialog from the item alone, without fetched data.
 */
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
		radio.finishTrackInfoRequest();
		// Resets the request before the dialog opens, unlike the fetched path.
		radio.resetTrackInfoRequest();

		// Fallback case
		radio.infoTitle = item.getTitle();

		radio.infoArtist = "";
		radio.infoAlbum = "";
		radio.infoGenre = "";
		radio.infoStatus = "";
		radio.infoDescription = item.getDescription();

		radio.prepareTrackInfoDialog();

		radio.infoDialogShown = true;
		radio.showDialog(2);
	}
}
