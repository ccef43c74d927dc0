/*
 * Handles a stream metadata result for an item of Radio56911: it removes dialog 3, fills the track
 * info fields and shows dialog 2. Null or empty metadata leaves only the item title and a blank
 * status. Otherwise the song title is appended to the title and a status text is built line by
 * line from the online state, listener counts and bitrate.
 */
package com.mivorio.dev315366.app339320;

final class RadioMetadataListener implements MetadataListener {
	final Radio56911 radio;
	final AudioItem item;
	RadioMetadataListener(Radio56911 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataReceived(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.infoTask = null;

		// The empty check is a reference comparison against StreamMetadata.empty().
		if (metadata == null || metadata == StreamMetadata.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			String newLine = System.getProperty("line.separator");

			// An empty song title keeps the plain item title and adds no blank lines.
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			// A status of 0 reads as offline; any other value reads as online.
			StringBuilder shoutcastInfo = new StringBuilder(radio.getString(metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
			shoutcastInfo.append(newLine);

			shoutcastInfo.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
			shoutcastInfo.append(newLine);

			shoutcastInfo.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
			shoutcastInfo.append(newLine);

			shoutcastInfo.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
			shoutcastInfo.append(newLine);

			shoutcastInfo.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));

			radio.trackInfoShoutcast = shoutcastInfo.toString();
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoArt = item.getArt();

		// A scroll offset of zero makes the new info open at the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingItem = null;

		radio.showDialog(2);
	}
}
