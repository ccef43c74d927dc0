/*
 * Removes dialog 3, clears the task and resets the display first, then sets the title and
 * description from the item and blanks the other fields. It ends by refreshing the fields, setting
 * showingTrackInfo and showing dialog 2.
 */
package com.mivorio.dev315366.app339320;

/**
 * Opens the track-info dialog with only title and description, with no lookup result.
 */
final class ShowTrackInfoRunnable implements Runnable {
	final Radio56914 radio;

	final AudioItem item;

	ShowTrackInfoRunnable(Radio56914 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void run() {
		radio.removeDialog(3);
		Radio56914.clearTrackInfoTask(radio);
		Radio56914.resetTrackInfoDisplay(radio);

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		Radio56914.refreshTrackInfoFields(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
