package com.mivorio.dev315366.app339320;

/**
 * Fills the track info fields from what a live station says about itself and swaps the progress
 * dialog for the track info dialog. Null or the StreamMetadata.empty() value shows the title alone.
 */
final class StreamInfoCallback56918 implements MetadataListener {
    final Radio56918 radio;
    final AudioItem item;

    StreamInfoCallback56918(Radio56918 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        // The progress dialog is removed and the task dropped first, whatever the result.
        radio.removeDialog(Radio56918.DIALOG_PROGRESS);
        radio.trackInfoTask = null;
        // The test is by identity with the shared empty instance. A separate all-zero instance
        // still shows its status block.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // Lines are joined with the platform separator, so a blank line is two separators.
            String newline = System.getProperty("line.separator");
            // The song title goes under the station title after a blank line, when there is one.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // A non-zero status counts as online.
            String status = metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline);
            // Five lines: status, current and unique listeners, peak, maximum and bitrate.
            radio.trackInfoShoutcast = status + newline
                    + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
                            metadata.getUniqueListeners()) + newline
                    + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline
                    + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline
                    + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year do not apply to streams.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // Zero so the new info opens at the top.
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        // Shown last, once every field is set, so the dialog reads complete values.
        radio.showDialog(Radio56918.DIALOG_TRACK_INFO);
    }
}
