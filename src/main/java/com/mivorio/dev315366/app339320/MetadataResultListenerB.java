/*
 * Builds Radio56926's track-info dialog text from stream metadata for one AudioItem. It removes
 * the waiting dialog 3, forms the title and status block from the metadata or only from the item,
 * blanks the artist, album and year, and opens dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class MetadataResultListenerB implements MetadataListener {
    final Radio56926 radio;
    final AudioItem item;

    MetadataResultListenerB(Radio56926 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata data) {
        // Closes the waiting dialog and clears the loader before any fields are filled in.
        radio.removeDialog(3);
        radio.trackInfoLoader = null;

        // Null or the shared empty metadata gives just the item title and an empty status text.
        if (data == null || data == StreamMetadata.empty()) {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        } else {
            String nl = System.getProperty("line.separator");
            // An empty stream title adds nothing; otherwise it follows the item title after two
            // line separators.
            if (data.getTitle().length() > 0)
                radio.trackTitle = item.getTitle() + nl + nl + data.getTitle();
            else
                radio.trackTitle = item.getTitle();

            // A status of zero means offline; any other value is shown as online.
            String status = data.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            // Lines are joined with the platform line separator: status, current/unique listeners,
            // peak, maximum, then bitrate.
            radio.trackShoutcast = status +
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
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getDescription();

        // Scroll offset goes back to zero so the dialog opens at the top.
        radio.scrollY = 0;

        // Open the dialog
        radio.showingTrackInfo = true;
        // Drops the pending item reference now that its result has been shown.
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
