/*
 * Turns loaded stream metadata into dialog 2's fields. It removes dialog 3 and clears
 * trackInfoTask, then builds the title and a status block. It always blanks artist, album and
 * year, resets the scroll and the pending item, and shows the dialog.
 */
package com.mivorio.dev315366.app339320;

final class Radio56875MetadataCallback implements MetadataListener {
    final Radio56875 radio;
    final AudioItem item;

    Radio56875MetadataCallback(Radio56875 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata meta) {
        radio.removeDialog(3);

        radio.trackInfoTask = null;

		// StreamMetadata.empty() is compared by identity; null or that instance gives the plain
		// title and no status block.
		if ((meta != null) && (meta != StreamMetadata.empty())) {
            final String lineBreak = System.getProperty("line.separator");

            if (meta.getSongTitle().length() > 0) {
			    // Two line separators leave a blank line between the item title and the song, as
			    // in "Station", blank, "Song".
			    radio.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + meta.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            final StringBuilder sb = new StringBuilder();

            int serverStatus = meta.getStatus();
            // Any non-zero status reads as online; only 0 reads as offline.
            if (serverStatus != 0)
                sb.append(radio.getString(R.string.metadata_status_online));
            else
                sb.append(radio.getString(R.string.metadata_status_offline));

            sb.append(lineBreak);
            // The block has five lines: status, current and unique listeners, peak, max and
            // bitrate, with no trailing separator.
            sb.append(radio.getString(R.string.metadata_current_listeners, meta.getCurrentListeners(), meta.getUniqueListeners()));
            sb.append(lineBreak);
            sb.append(radio.getString(R.string.metadata_peak_listeners, meta.getPeakListeners()));
            sb.append(lineBreak);
            sb.append(radio.getString(R.string.metadata_max_listeners, meta.getMaxListeners()));
            sb.append(lineBreak);
            sb.append(radio.getString(R.string.metadata_bitrate, meta.getBitrate()));

            radio.trackInfoShoutcast = sb.toString();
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

        radio.pendingTrackInfoItem = null;
        radio.showDialog(2);
	}
}
