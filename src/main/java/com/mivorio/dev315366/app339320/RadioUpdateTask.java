/*
 * Runnable for Radio56894 that closes dialog 3, clears the track-info task and the pending item,
 * fills the track-info fields from the item alone and opens dialog 2.
 */
package com.mivorio.dev315366.app339320;

/**
 * Shows dialog 2 with only the item's title and description, all other track fields blank.
 */
final class RadioUpdateTask implements Runnable {

	final Radio56894 radio;
	final AudioItem item;

	RadioUpdateTask(Radio56894 paramRadio56894, AudioItem paramAudioItem) {
		radio = paramRadio56894;
		item = paramAudioItem;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.trackInfoTask = null;
		this.radio.pendingTrackInfoItem = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		// Reset so that dialog 2 opens scrolled to the top rather than at an older offset.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
