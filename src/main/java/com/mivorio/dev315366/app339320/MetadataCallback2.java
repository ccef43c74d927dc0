package com.mivorio.dev315366.app339320;

/**
 * This class is used to show the track info dialog once the stream metadata
 * for an item has been loaded.
 */
final class MetadataCallback2 implements MetadataListener {
    final Radio56927 radio;
    final AudioItem item;

    /**
     * Instantiates this callback with a reference to the radio activity and the
     * audio item.
     *
     * @param radio a reference to the radio activity
     * @param item  the audio item to get info for
     */
    MetadataCallback2(Radio56927 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        // Remove the loading dialog
        radio.removeDialog(3);
        radio.activeTask = null;

        // Both null and the shared empty instance count as no metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {

            String separator = System.getProperty("line.separator");

            // Example: title "Radio X" with song "Song" gives "Radio X", a blank line, then
            // "Song".
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online, followed by listener
            // counts and the bitrate, one per line.
            radio.trackInfoShoutcast = (metadata.getStatus() != 0 ?
                radio.getString(R.string.metadata_status_online) :
                radio.getString(R.string.metadata_status_offline)) +
                separator + radio.getString(R.string.metadata_current_listeners,
                metadata.getCurrentListeners(), metadata.getUniqueListeners()) + separator +
                radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) +
                separator + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) +
                separator + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Streams have no artist, album or year, so these are always blank here.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Always update the share view even if there is no track info
        radio.pendingTrackItem = null;
        // Finally show the track info dialog
        radio.showDialog(2);

    }

} // MetadataCallback2
