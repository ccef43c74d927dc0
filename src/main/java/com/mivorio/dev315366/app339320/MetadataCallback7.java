/*
 * Turns stream metadata for a Radio56904 track into the info dialog's fields and replaces dialog 3
 * with dialog 2. A null or empty result keeps only the track title. Otherwise the stream title is
 * appended and a status block lists the online state, listener counts and bitrate. Artist, album
 * and year are always blanked.
 */
package com.mivorio.dev315366.app339320;

final class MetadataCallback7 implements MetadataListener {
    final Radio56904 radio;
    final AudioItem  track;

    MetadataCallback7(final Radio56904 radio, final AudioItem track) {
        this.radio = radio;
        this.track = track;

    }

    @Override
    public final void onMetadataResult(final StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.clearTrackInfoLoader();
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = track.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            final String line = System.getProperty("line.separator");

            // Check if we got a valid stream title
            if (metadata.getStreamTitle().length() > 0) {
                radio.trackInfoTitle = track.getTitle() + line + line + metadata.getStreamTitle();
            } else {
                radio.trackInfoTitle = track.getTitle();
            }

            // A status of 0 reads as offline and any other value as online. Each following field
            // goes on its own line, separated by the platform line separator.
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
        radio.resetInfoDialog();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoReference();
        radio.showDialog(2);
    }
}
