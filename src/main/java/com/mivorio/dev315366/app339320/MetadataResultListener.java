/*
 * Receives stream metadata for one AudioItem and turns it into the text of Radio56925's track-info
 * dialog. It closes the waiting dialog 3, fills the title and status fields from the metadata or
 * falls back to the item alone, resets the other fields and opens dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class MetadataResultListener implements MetadataListener {
    final Radio56925 radio;
    final AudioItem item;

    MetadataResultListener(Radio56925 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata data) {
        // The waiting dialog is closed and the task reference dropped before the info dialog
        // opens.
        radio.removeDialog(3);
        radio.trackInfoTask = null;

        // Missing metadata, null or the shared empty instance, leaves only the item title and a
        // blank status block.
        if (data == null || data == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String nl = System.getProperty("line.separator");
            // A stream title is appended after a blank line: item "Jazz FM" with stream title
            // "Night Set" gives "Jazz FM", an empty line, then "Night Set".
            if (data.getTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + nl + nl + data.getTitle();
            else
                radio.trackInfoTitle = item.getTitle();

            // Any non-zero status counts as online; only zero is shown as offline.
            String status = data.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            // Builds five lines: status, current and unique listeners, peak listeners, maximum
            // listeners and bitrate, each filled in through a format string resource.
            radio.trackInfoShoutcast = status +
                    nl +
                    radio.getString(R.string.metadata_current_listeners, data.getCurrentListeners(), data.getUniqueListeners()) +
                    nl +
                    radio.getString(R.string.metadata_peak_listeners, data.getPeakListeners()) +
                    nl +
                    radio.getString(R.string.metadata_max_listeners, data.getMaxListeners()) +
                    nl +
                    radio.getString(R.string.metadata_bitrate, data.getBitrate());
        }

        // Remaining data in UI widgets
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        // Resets the saved scroll position so the new dialog starts at the top.
        radio.trackInfoScrollY = 0;

        // Open the dialog
        radio.showingTrackInfo = true;
        // Clearing the pending item and setting showingTrackInfo before showDialog marks the
        // request as finished and the dialog as open.
        radio.gettingTrackInfo = null;
        radio.showDialog(2);
    }
}
