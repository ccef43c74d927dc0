/*
 * Runnable for Radio56895 that closes dialog 3, clears the track-info task and item, fills the
 * track-info fields from the item alone and opens dialog 2.
 */
package com.mivorio.dev315366.app339320;

/**
 * Shows dialog 2 with only the item's title and description, all other track fields blank.
 */
final class RadioServiceUpdateTask implements Runnable {

	final Radio56895 radio;
	final AudioItem item;

	RadioServiceUpdateTask(Radio56895 paramRadio56895, AudioItem paramAudioItem) {
		this.radio = paramRadio56895;
		this.item = paramAudioItem;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);

		radio.trackInfoTask = null;
		radio.trackItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Reset so that dialog 2 opens scrolled to the top.
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
