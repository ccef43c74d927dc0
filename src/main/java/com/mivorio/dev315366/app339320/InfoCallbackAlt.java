package com.mivorio.dev315366.app339320;

/**
 * Fills the track info dialog from the tags read from a track, then shows the dialog in place of
 * the progress dialog.
 */
final class InfoCallbackAlt implements TrackInfoListener5 {
	final Radio56917 radio;
	final AudioItem item;

	InfoCallbackAlt(Radio56917 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfoReceived(TrackInfo info) {
		radio.removeDialog(3);
		radio.infoTask = null;

		radio.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with empty tags.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Tags come from a track, so there are no station details.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}
}
