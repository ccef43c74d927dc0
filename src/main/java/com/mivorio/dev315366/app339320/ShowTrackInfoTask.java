package com.mivorio.dev315366.app339320;

/**
 * Shows the track info dialog with only the item's title and description, clearing artist, album,
 * year and stream details.
 */
final class ShowTrackInfoTask implements Runnable {
	final Radio56929 radio;
	final com.mivorio.dev315366.app339320.AudioItem item;

	ShowTrackInfoTask(Radio56929 radio, com.mivorio.dev315366.app339320.AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Dialog 3 is dismissed before dialog 2 opens, so both are never up at once.
		radio.removeDialog(3);
		radio.hideRefreshProgress();
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = this.item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = this.item.getDescription();
		radio.trackInfoScrollY = 0;
		// Set before showDialog so the flag is already true while dialog 2 is showing.
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
