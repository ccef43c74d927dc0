/*
 * The named dialog constants of Radio56913 pick the progress and track-info dialogs. Every track
 * field is written on both branches, and trackInfoTask and trackInfoItem are cleared, so nothing
 * from an earlier lookup remains.
 */
package com.mivorio.dev315366.app339320;

/**
 * Fills the track info dialog from what a live station says about itself, then shows the dialog in
 * place of the progress dialog.
 */
final class RemoteTrackInfoCallback56913 implements MetadataListener {
	final Radio56913 radio;
	final AudioItem item;

	RemoteTrackInfoCallback56913(Radio56913 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataReceived(StreamMetadata metadata) {
		radio.removeDialog(Radio56913.DIALOG_GETTING_TRACK_INFO);
		radio.trackInfoTask = null;

		// The check is by reference, so only the instance from empty() counts as no data.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newLine = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The song title follows a blank line made by two separators.
				radio.trackTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				radio.trackTitle = item.getTitle();
			}
			// A status of 0 gives the offline string and any other value the online one; the
			// listeners line shows current and then unique.
			radio.trackShoutcast = radio.getString(metadata.getStatus() != 0
					? R.string.metadata_status_online : R.string.metadata_status_offline)
					+ newLine + radio.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ newLine + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ newLine + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ newLine + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			radio.trackTitle = item.getTitle();
			radio.trackShoutcast = "";
		}
		// Station metadata carries no artist, album or year, so these are blanked.
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackDescription = item.getDescription();
		// The scroll goes back to the top for each new lookup.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(Radio56913.DIALOG_TRACK_INFO);
	}
}
