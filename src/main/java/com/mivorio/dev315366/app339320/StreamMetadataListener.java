/*
 * Builds Radio56931's track info content from stream metadata, hides the refresh progress, removes
 * dialog 3 and shows dialog 2. Metadata that is present adds the song title after a blank line
 * plus a localized stream summary. Null or StreamMetadata.none() keeps only the item title with an
 * empty summary. Artist, album and year are cleared either way.
 */
package com.mivorio.dev315366.app339320;

final class StreamMetadataListener implements MetadataListener {
	final Radio56931 radio;
	final com.mivorio.dev315366.app339320.AudioItem item;

	StreamMetadataListener(Radio56931 radio, com.mivorio.dev315366.app339320.AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.hideRefreshProgress();
		if (metadata != null && metadata != StreamMetadata.none()) {
			final String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// The summary has five lines: online or offline status chosen by a nonzero stream
			// status, current with unique listeners, peak, maximum and bitrate.
			radio.trackInfoShoutcast = (metadata.getStreamStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
				+ newline
				+ radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))
				+ newline
				+ radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))
				+ newline
				+ radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))
				+ newline
				+ radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}
}
