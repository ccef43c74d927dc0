/*
 * Receives loaded track info for one item of Radio56895, closes dialog 3, clears the task, fills
 * the track-info fields and opens dialog 2. Artist, album and year come from the result, while the
 * shoutcast text is always blank.
 */
package com.mivorio.dev315366.app339320;

final class ServiceMetadataCallback implements TrackInfoListener5 {

	final Radio56895 radio;
	final AudioItem item;

	ServiceMetadataCallback(Radio56895 paramRadio56895, AudioItem paramAudioItem) {
		radio = paramRadio56895;
		item = paramAudioItem;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		this.radio.removeDialog(3);
		this.radio.trackInfoTask = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		// A null result still opens dialog 2, showing only the item's title and description.
		if (trackInfo != null) {
			this.radio.trackInfoArtist = trackInfo.getArtist();
			this.radio.trackInfoAlbum = trackInfo.getAlbum();
			this.radio.trackInfoYear = trackInfo.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		// Reset so that dialog 2 opens at the top.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		// Cleared just before showing, so no item stays pending once the dialog is up.
		this.radio.trackItem = null;
		this.radio.showDialog(2);
	}
}
