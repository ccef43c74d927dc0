/*
 * Clears lookup state, meaning dialog 3, pendingTrackItem and infoTask, then sets title and
 * description from the item and blanks the other fields.
 */
package com.mivorio.dev315366.app339320;

/**
 * Shows the track info dialog with only the item's title and description, skipping any lookup.
 */
final class Radio56931ShowItemTask implements Runnable {
	final Radio56931 radio;
	final AudioItem item;

	Radio56931ShowItemTask(Radio56931 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);

		this.radio.pendingTrackItem = null;
		this.radio.infoTask = null;
		this.radio.trackInfoTitle = item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = item.getDescription();
		// Reset to 0 so that restoring the scroll position puts the new text at the top.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
