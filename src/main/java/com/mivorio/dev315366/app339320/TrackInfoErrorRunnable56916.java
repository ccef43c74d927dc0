package com.mivorio.dev315366.app339320;

/**
 * Shown when the item's file could not be opened: closes the progress dialog and opens the track
 * info dialog with the item's title and description only.
 */
final class TrackInfoErrorRunnable56916 implements Runnable {
	final Radio56916 radio;
	final AudioItem item;

	TrackInfoErrorRunnable56916(Radio56916 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio56916.refreshTrackInfoFields(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
