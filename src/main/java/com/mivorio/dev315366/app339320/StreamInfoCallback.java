/*
 * Turns received stream metadata into the text fields of the track info dialog, then removes
 * dialog 3 and shows dialog 2. With usable metadata, the song title is appended to the item title,
 * and a status block lists the online state, listener counts and bitrate. Otherwise only the item
 * title is used.
 */
package com.mivorio.dev315366.app339320;

final class StreamInfoCallback implements MetadataListener {

    final Radio56949 radio;
    final AudioItem item;

    StreamInfoCallback(Radio56949 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;

        // A null result and the StreamMetadata.empty() instance are both handled as no metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String addendum;
            String newline = System.getProperty("line.separator");

            // Example: an item titled "Station" with song title "Song" gives "Station", two line
            // separators, then "Song". An empty song title leaves the item title unchanged.
            if (metadata.getSongTitle().length() > 0) {
                addendum = newline;
                addendum += newline;
                addendum += metadata.getSongTitle();
            } else
                addendum = "";

            radio.trackTitle = item.getTitle() + addendum;

            addendum = "";
            // Any non-zero status reads as online and only 0 as offline.
            addendum += metadata.getStatus() != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline);
            addendum += newline;
            addendum += radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners());
            addendum += newline;
            addendum += radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
            addendum += newline;
            addendum += radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
            addendum += newline;
            addendum += radio.getString(R.string.metadata_bitrate, metadata.getBitrate());

            radio.trackShoutcast = addendum;
        } else {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        }

        // Stream metadata carries no artist, album or year here, so these are always cleared.
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getDescription();

        // The dialog opens scrolled to the top, and clearing pendingItem marks the request as
        // finished.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingItem = null;
        radio.showDialog(2);
    }
}
