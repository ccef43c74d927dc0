package com.mivorio.dev315366.app339320;

/**
 * Fills the track info dialog from the tags read from a track's file, then shows the dialog in
 * place of the progress dialog.
 */
final class EmbeddedTrackInfoCallback implements TrackInfoListener5 {
	final Radio56913 radio;
	final AudioItem item;

	EmbeddedTrackInfoCallback(Radio56913 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfoReceived(TrackInfo info) {
		// The progress dialog and the task go first, so the info dialog never opens over them.
		radio.removeDialog(Radio56913.DIALOG_GETTING_TRACK_INFO);
		radio.trackInfoTask = null;

		radio.trackTitle = item.getTitle();
		if (info != null) {
			radio.trackArtist = info.getArtist();
			radio.trackAlbum = info.getAlbum();
			radio.trackYear = info.getYear();
		} else {
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}
		// This path never sets Shoutcast text.
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(Radio56913.DIALOG_TRACK_INFO);
	}
}
