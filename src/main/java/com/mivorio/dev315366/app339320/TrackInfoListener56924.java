package com.mivorio.dev315366.app339320;

/**
 * Fills the track info fields of Radio56924 from the tags read from the item and swaps the
 * progress dialog (3) for the track info dialog (2).
 */
final class TrackInfoListener56924 implements TrackInfoListener5 {
	private final Radio56924 radio;
	private final AudioItem item;

	TrackInfoListener56924(Radio56924 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {
		// The progress dialog goes first, so it never stays under the info dialog.
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year blank.
		radio.trackInfoArtist = info != null ? info.getArtist() : "";
		radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
		radio.trackInfoYear = info != null ? info.getYear() : "";
		// Tags carry no stream data, so the Shoutcast text is blank.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// The pending track is cleared just before dialog 2 opens, after every field is set.
		radio.pendingTrack = null;
		radio.showDialog(2);
	}
}
