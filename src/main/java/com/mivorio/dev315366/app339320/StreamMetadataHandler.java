/*
 * When stream metadata arrives, it removes dialog 3 and rebuilds the radio's track info fields
 * from the item and the metadata. It then sets showingTrackInfo and opens dialog 2. Artist, album
 * and year are always blanked, and the description comes from the item.
 */
package com.mivorio.dev315366.app339320;

/**
 * Listens for stream metadata and shows the track info dialog.
 */
final class StreamMetadataHandler implements MetadataListener {
    final Radio56902 radio;
    final AudioItem item;

    StreamMetadataHandler(Radio56902 activity, AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.resetTrackInfo();

        // Null and the shared empty instance, compared by reference, both mean no metadata: only
        // the item title is shown and the stream text is empty.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            final String newline = System.getProperty("line.separator");

            // A non-empty stream title is appended after a blank line, for example the item title,
            // two separators, then the stream title.
            if (metadata.getTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Builds five lines from string resources: online or offline depending on whether
            // status is non-zero, then current and unique listeners, peak, maximum and bitrate.
            radio.trackInfoShoutcast = ((metadata.getStatus() != 0)
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline)) + newline
                    + radio.getString(R.string.metadata_current_listeners,
                        metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newline
                    + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline
                    + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline
                    + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.refreshTrackInfoViews();

        radio.showingTrackInfo = true;
        radio.updateTrackInfoProgress();
        radio.showDialog(2);
    }
}
