/*
 * Removes dialog 3, drops trackInfoItem and infoTask, and fills the track info fields from the
 * item with every lookup field blank.
 */
package com.mivorio.dev315366.app339320;

/**
 * Shows only the item's title and description in the track info dialog, without a lookup.
 */
final class Radio56932ShowItemTask implements Runnable {
	final Radio56932 radio;
	final AudioItem item;

	Radio56932ShowItemTask(Radio56932 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);

		this.radio.trackInfoItem = null;
		this.radio.infoTask = null;
		this.radio.trackInfoTitle = item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = item.getDescription();
		// Setting 0 here makes the scroll task open the fresh text at the top.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
