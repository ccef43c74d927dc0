/*
 * Runs once the metadata task ends: it drops the task and the progress dialog, fills every track
 * info field of Radio56917 and shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

/**
 * Fills the track info dialog from what a live station says about itself, then shows the dialog in
 * place of the progress dialog.
 */
final class InfoCallback implements MetadataListener {
	final Radio56917 radio;
	final AudioItem item;

	InfoCallback(Radio56917 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataReceived(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.infoTask = null;

		// The shared empty instance, compared by identity, counts as no answer, just as null does.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newLine = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// E.g. title "Jazz FM" and song "Blue" give "Jazz FM", a blank line, then "Blue".
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Any nonzero status counts as online; the listener and bitrate lines follow, one a
			// line.
			radio.trackInfoShoutcast = radio.getString(metadata.getStatus() != 0
					? R.string.metadata_status_online : R.string.metadata_status_offline)
					+ newLine + radio.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ newLine + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ newLine + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ newLine + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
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
		// Clears the item waiting for info so it is not looked up again.
		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}
}
