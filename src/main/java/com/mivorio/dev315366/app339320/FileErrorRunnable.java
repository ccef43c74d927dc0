package com.mivorio.dev315366.app339320;

/**
 * Shows the track info dialog of Radio56924 with only the item's title and description, when its
 * tags could not be read.
 */
final class FileErrorRunnable implements Runnable {
	private final Radio56924 radio;
	private final AudioItem item;

	FileErrorRunnable(Radio56924 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public void run() {
		// Dialog 3 is the progress dialog; removeDialog drops it entirely, so it is built afresh
		// the next time it is shown.
		radio.removeDialog(3);
		// Clearing the task and pending track leaves nothing waiting on this lookup.
		radio.trackInfoTask = null;
		radio.pendingTrack = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Starts the text at its top, not where earlier info was scrolled.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
