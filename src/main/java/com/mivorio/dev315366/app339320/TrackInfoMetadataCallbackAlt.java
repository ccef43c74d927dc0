/*
 * Turns the stream metadata from a track info lookup into the activity's track info fields, then
 * opens dialog 2. The progress dialog is closed and the pending task cleared first. With no
 * metadata, only the item's title is shown and the stream text is blank.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoMetadataCallbackAlt implements MetadataListener {
	final Radio56938 radio;
	final AudioItem item;

	TrackInfoMetadataCallbackAlt(Radio56938 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(final StreamMetadata metadata) {
		// Show the stream metadata, if any, in the track info dialog
		radio.removeDialog(3); // Hide the progress dialog
		radio.infoTask = null;

		// The comparison with empty() is by reference, not equals, so null or that exact object
		// takes the fallback branch.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String newLine = System.getProperty("line.separator");
			String status = "";
			String listeners = "";
			String peakListeners = "";
			String maxListeners = "";
			String bitrate = "";
			// A non-empty song title goes under the item title after a blank line, e.g. "Station",
			// two separators, then "Song".
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			// Any nonzero status reads as online; only zero reads as offline.
			status = metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
			listeners = radio.getString(R.string.metadata_current_listeners, new Object[]{metadata.getCurrentListeners(), metadata.getUniqueListeners()});
			peakListeners = radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
			maxListeners = radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
			bitrate = radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
			radio.trackInfoShoutcast = status + newLine + listeners + newLine + peakListeners + newLine + maxListeners + newLine + bitrate;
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
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}
}
