package com.mivorio.dev315366.app339320;

/**
 * Fills the track info dialog from the tags read from a track and opens it, after closing the
 * progress dialog.
 */
final class PlaylistDownloadTaskListener implements TrackInfoListener5 {
	final Radio56916 radio;
	final AudioItem item;

	PlaylistDownloadTaskListener(Radio56916 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		Radio56916.clearTrackInfoTask(radio);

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

		Radio56916.refreshTrackInfoFields(radio);
		radio.showingTrackInfo = true;
		Radio56916.resetTrackInfoDisplay(radio);
		radio.showDialog(2);
	}
}
