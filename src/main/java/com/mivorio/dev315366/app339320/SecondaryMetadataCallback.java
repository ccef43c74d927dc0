/*
 * Takes stream metadata for one item on a Radio56880 screen, closes dialog 3, drops trackInfoTask,
 * fills the track-info fields and shows dialog 2. Real metadata gives a two-part title and a
 * five-line status block. Null or the empty instance gives only the item title and a blank status.
 * Artist, album and year are blanked in both cases, and the description takes the item's image.
 */
package com.mivorio.dev315366.app339320;

final class SecondaryMetadataCallback
implements MetadataListener {
    final Radio56880 radio;
    final AudioItem item;

    SecondaryMetadataCallback(Radio56880 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata streamMetadata) {
        this.radio.removeDialog(3);
        this.radio.trackInfoTask = null;
        // The empty instance is recognized by identity, not by equals.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                // Example: item title News and song Track 1 give News, a blank line, then Track 1;
                // an empty song title keeps just News.
                this.radio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + streamMetadata.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // A stream status of 0 reads as offline and any other value as online, followed by
            // lines for current and unique listeners, peak, maximum and bitrate.
            this.radio.trackInfoShoutcast = new StringBuilder().append(streamMetadata.getStreamStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)).append(lineSeparator).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners()})).append(lineSeparator).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{streamMetadata.getPeakListeners()})).append(lineSeparator).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{streamMetadata.getMaxListeners()})).append(lineSeparator).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{streamMetadata.getBitrate()})).toString();
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getImage();
        this.radio.trackInfoScrollY = 0;
        // The flag is set and pendingTrack cleared before dialog 2 is shown, the same order as the
        // Radio56879 callback.
        this.radio.showingTrackInfo = true;
        this.radio.pendingTrack = null;
        this.radio.showDialog(2);
    }
}
