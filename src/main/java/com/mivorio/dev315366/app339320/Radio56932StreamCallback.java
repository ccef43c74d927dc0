/*
 * Handles a stream metadata lookup result for one item. It builds the title and a multi-line
 * status block from the metadata, blanks artist, album and year, and then opens dialog 2. A
 * missing or empty result falls back to the item's title alone.
 */
package com.mivorio.dev315366.app339320;

final class Radio56932StreamCallback implements MetadataListener {
	final Radio56932 radio;
	final AudioItem item;

	Radio56932StreamCallback(Radio56932 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		this.radio.removeDialog(3);
		
		// Store the track info
		this.radio.trackInfoItem = null;
		// The empty check is a reference comparison, so only the exact object returned by
		// StreamMetadata.empty() counts as empty.
		if (!(metadata == null) && !(metadata == StreamMetadata.empty())) {
			final String newline = System.getProperty("line.separator");
			// The song title is added after a blank line. For example, item "Station" with song
			// "Tune" gives "Station", an empty line, then "Tune".
			if (metadata.getSongTitle().length() > 0)
				this.radio.trackInfoTitle = this.item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				this.radio.trackInfoTitle = this.item.getTitle();
			// Any nonzero status reads as online. The remaining lines add listener counts and
			// bitrate, each separated by the system line separator.
			this.radio.trackInfoShoutcast = 
				(metadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) + newline +
				this.radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newline +
				this.radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline +
				this.radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline +
				this.radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;

		// Show the dialog
		this.radio.showingTrackInfo = true;
		this.radio.infoTask = null;
		this.radio.showDialog(2);
	}
}
