package com.mivorio.dev315366.app339320;

/**
 * Shows the track info dialog with only the item's title and description, clearing artist, album,
 * year and stream details.
 */
final class ShowTrackInfoFallback implements Runnable {
	final Radio56930 radio;
	final com.mivorio.dev315366.app339320.AudioItem item;

	ShowTrackInfoFallback(Radio56930 radio, com.mivorio.dev315366.app339320.AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Dialog 3 is dismissed first, so both dialogs are never up at once.
		radio.removeDialog(3);
		radio.currentTask = null;
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = this.item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = this.item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
