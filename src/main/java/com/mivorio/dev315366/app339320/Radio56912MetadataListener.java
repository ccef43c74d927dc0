/*
 * Handles a stream metadata result for an item of Radio56912: it closes dialog 3, fills the
 * radio's track info fields and opens dialog 2. With metadata, the song title is added to the
 * title and a multi-line status block is built from the online state, listener counts and bitrate.
 * Without metadata, only the item title is used and the status is blank. Artist, album and year
 * are always cleared, and the scroll offset is reset to zero.
 */
package com.mivorio.dev315366.app339320;

final class Radio56912MetadataListener implements MetadataListener {
	final Radio56912 radio;
	final AudioItem item;

	Radio56912MetadataListener(Radio56912 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataReceived(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.infoTask = null;

		// The empty check compares by reference with the shared StreamMetadata.empty() instance.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newLine = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				// For example, title A and song B give A, a blank line, then B.
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			// A status of 0 selects the offline string; any other value selects the online one.
			StringBuilder shoutcastInfo = new StringBuilder(radio.getString(metadata.getStatus() != 0? R.string.metadata_status_online: R.string.metadata_status_offline));
			shoutcastInfo.append(newLine);

			shoutcastInfo.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
			shoutcastInfo.append(newLine);

			shoutcastInfo.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
			shoutcastInfo.append(newLine);

			shoutcastInfo.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
			shoutcastInfo.append(newLine);

			shoutcastInfo.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));

			radio.trackInfoShoutcast = shoutcastInfo.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		// This class puts the item's art value into the description field.
		radio.trackInfoDescription = item.getArt();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.pendingItem = null;
		radio.showDialog(2);
	}
}
