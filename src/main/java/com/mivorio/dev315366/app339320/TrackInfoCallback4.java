/*
 * Fills Radio56930's track info fields from a looked-up TrackInfo, or blanks artist, album and
 * year when it is null, then swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallback4 implements TrackInfoListener5 {
	final Radio56930 radio;
	final com.mivorio.dev315366.app339320.AudioItem item;

	TrackInfoCallback4(Radio56930 radio, com.mivorio.dev315366.app339320.AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		radio.currentTask = null;
		radio.trackInfoTitle = item.getTitle();
		// Title and description always come from the item, never from info, and the stream summary
		// stays empty.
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
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// The pending item is cleared after the fields are set, just before dialog 2.
		radio.pendingTrackInfoItem = null;
		radio.showDialog(2);
	}
}
