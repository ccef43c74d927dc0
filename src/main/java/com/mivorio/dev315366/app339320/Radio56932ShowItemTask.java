package com.mivorio.dev315366.app339320;

/**
 * Shows only the item's title and URL in the track info dialog, without a lookup.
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

		Radio56932.resetTrackInfo(this.radio);
		// The task is cleared before the fields are filled.
		Radio56932.clearInfoTask(this.radio);
		this.radio.trackInfoTitle = item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoUrl = item.getUrl();
		Radio56932.refreshTrackInfo(this.radio);
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
