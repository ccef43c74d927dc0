package com.mivorio.dev315366.app339320;

/**
 * Shown when the item's file could not be opened: closes the progress dialog and opens the track
 * info dialog with the item's own title and description only.
 */
final class InfoErrorRunnable implements Runnable {
	final Radio56917 radio;
	final AudioItem item;

	InfoErrorRunnable(Radio56917 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		// Removed rather than dismissed, so the progress dialog is rebuilt when next shown.
		radio.removeDialog(3);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Starts the text at its top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
