/*
 * Takes stream metadata for one AudioItem of Radio56922, fills the track-info fields from it, and
 * opens dialog 2 after removing dialog 3. The title gets the song title appended when there is
 * one. The Shoutcast text lists status, listener counts and bitrate. Artist, album and year are
 * blanked on every path.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallback implements MetadataListener {
    private final Radio56922 radio;
    private final AudioItem item;

    TrackInfoCallback(Radio56922 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // The test is by reference, so only the shared empty() instance counts as empty.
        if ((metadata == null) || (metadata == StreamMetadata.empty())) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String nl = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item title "Jazz FM" with song "Blue" gives "Jazz FM", then two line
                // separators, then "Blue".
                radio.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any non-zero status reads as online, and 0 reads as offline.
            String status = metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            radio.trackInfoShoutcast = status + nl +
                    radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + nl +
                    radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + nl +
                    radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + nl +
                    radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        // Marked as showing before the dialog opens; the dialog's listeners clear it again.
        radio.showingTrackInfo = true;
        // The task was already cleared at the start, so once the item is also null, cancelling the
        // dialog finds nothing left to stop.
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
