/*
 * Turns stream metadata for one item into Radio56930's track info fields and swaps dialog 3 for
 * dialog 2. With metadata, the song title is appended after a blank line and a multi-line stream
 * summary is built from localized strings. Otherwise only the item title is kept. Artist, album
 * and year are always blanked.
 */
package com.mivorio.dev315366.app339320;

final class MetadataDialogListener implements MetadataListener {
	final Radio56930 radio;
	final com.mivorio.dev315366.app339320.AudioItem item;

	MetadataDialogListener(Radio56930 radio, com.mivorio.dev315366.app339320.AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.currentTask = null;
		// Both null and the StreamMetadata.none() instance, compared by identity, take the
		// title-only branch.
		if (metadata != null && metadata != StreamMetadata.none()) {
			final String newline = System.getProperty("line.separator");
			// For example, the title Jazz FM with the song Blue becomes Jazz FM, a blank line,
			// then Blue, while an empty song title leaves just the item title.
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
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
		// Unlike ShowTrackInfoFallback, the pending item is cleared after the fields are set, just
		// before the dialog is shown.
		radio.pendingTrackInfoItem = null;
		radio.showDialog(2);
	}
}
