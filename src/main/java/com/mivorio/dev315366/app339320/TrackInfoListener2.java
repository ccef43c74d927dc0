/*
 * Handles a track lookup result for one item. It removes dialog 3 and clears the task, then copies
 * artist, album and year from the result, using blanks when the result is null. It then sets the
 * title and description from the item, refreshes the fields and shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoListener2 implements TrackInfoListener5 {
	final Radio56914 radio;

	final AudioItem item;

	TrackInfoListener2(Radio56914 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		Radio56914.clearTrackInfoTask(radio);

		radio.trackInfoTitle = item.getTitle();

		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		Radio56914.refreshTrackInfoFields(radio);
		radio.showingTrackInfo = true;
		Radio56914.resetTrackInfoDisplay(radio);
		radio.showDialog(2);
	}
}
