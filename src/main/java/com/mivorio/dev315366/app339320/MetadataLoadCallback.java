/*
 * Receives loaded track info for one item, closes dialog 3, clears the task, fills the radio's
 * track-info fields and opens dialog 2. The shoutcast text is always blank here.
 */
package com.mivorio.dev315366.app339320;

final class MetadataLoadCallback implements TrackInfoListener5 {

	final Radio56894 radio;
	final AudioItem item;

	MetadataLoadCallback(Radio56894 paramRadio56894, AudioItem paramAudioItem) {
		radio = paramRadio56894;
		item = paramAudioItem;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result still opens dialog 2 with only the item's title and description.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Reset so that dialog 2 opens at the top; ScrollOffsetRunnable scrolls to this saved
		// value.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// Cleared together with the task, so nothing is left pending once the dialog opens.
		radio.pendingTrackInfoItem = null;
		radio.showDialog(2);
	}
}
