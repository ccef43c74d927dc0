/*
 * Fills the Radio56905 info dialog from stream metadata for one track. It removes dialog 3, clears
 * infoLoadTask, and shows dialog 2 once the fields are set. With no metadata or the empty
 * instance, only the track title is used. Otherwise the stream title and a status summary of
 * listeners and bitrate are added. Artist, album and year stay blank in every case.
 */
package com.mivorio.dev315366.app339320;

final class MetadataCallbackRadio implements MetadataListener {
    final Radio56905 radio;
    final AudioItem  track;

    MetadataCallbackRadio(final Radio56905 radio, final AudioItem track) {
        this.radio = radio;
        this.track = track;

    }

    @Override
    public final void onMetadataResult(final StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.infoLoadTask = null;
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = track.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            final String line = System.getProperty("line.separator");

            // Check if we got a valid stream title
            if (metadata.getStreamTitle().length() > 0) {
                // Example: track "Jazz FM" and stream title "Song A" give "Jazz FM", an empty
                // line, then "Song A". An empty stream title keeps just the track title.
                radio.trackInfoTitle = track.getTitle() + line + line + metadata.getStreamTitle();
            } else {
                radio.trackInfoTitle = track.getTitle();
            }

            // Any non-zero status selects the online string and 0 selects offline. The listener
            // and bitrate lines follow, each formatted from its own string resource.
            radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) +
                            line + radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) +
                            line + radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) +
                            line + radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) +
                            line + radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = track.getDescription();
        // The saved scroll offset and pendingTrackItem are reset together with the text fields, so
        // nothing from the previous dialog carries over.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
}
