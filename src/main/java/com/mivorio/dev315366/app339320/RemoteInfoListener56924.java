package com.mivorio.dev315366.app339320;

/**
 * Fills the track info fields of Radio56924 from what a live station says about itself and swaps
 * the progress dialog (3) for the track info dialog (2).
 */
final class RemoteInfoListener56924 implements MetadataListener {
	private final Radio56924 radio;
	private final AudioItem item;

	RemoteInfoListener56924(Radio56924 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		// The finished task is dropped before the text is built.
		radio.trackInfoTask = null;
		// Null and the shared empty instance both mean the station said nothing.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String nl = System.getProperty("line.separator");
			// An empty song title leaves just the item title. Otherwise the song follows after a
			// blank line.
			radio.trackInfoTitle = metadata.getSongTitle().length() > 0
					? item.getTitle() + nl + nl + metadata.getSongTitle() : item.getTitle();
			// Any non-zero status counts as online. Only 0 is offline.
			String status = radio.getString(metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
			// Five lines: status, listeners, peak, max and bitrate, with no trailing separator.
			radio.trackInfoShoutcast = status + nl
					+ radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + nl
					+ radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + nl
					+ radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + nl
					+ radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// A station has no artist, album or year.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// Scroll goes back to 0 and the pending track is cleared before dialog 2 opens.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrack = null;
		radio.showDialog(2);
	}
}
