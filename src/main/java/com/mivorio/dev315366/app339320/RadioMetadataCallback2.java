/*
 * Takes stream metadata for one item, closes dialog 3 and forgets the load task, fills the
 * screen's track-info fields and shows dialog 2. Real metadata gives a two-part title and a
 * five-line status block. Null or the empty instance gives only the item title and a blank status.
 * Artist, album and year are blanked in either case, and the description takes the item's image.
 */
package com.mivorio.dev315366.app339320;

final class RadioMetadataCallback2
implements MetadataListener {
    final Radio56879 radio;
    final AudioItem item;

    RadioMetadataCallback2(Radio56879 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.loadTask = null;
        // The empty instance is recognized by identity, not by equals.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item title News and song Track 1 give News, a blank line, then Track 1;
                // an empty song title keeps just News.
                this.radio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // A stream status of 0 reads as offline and any other value as online. Lines for
            // current and unique listeners, peak listeners, maximum listeners and bitrate follow,
            // one per line.
            this.radio.trackInfoShoutcast = new StringBuilder().append(metadata.getStreamStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)).append(lineSeparator).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{metadata.getCurrentListeners(), metadata.getUniqueListeners()})).append(lineSeparator).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{metadata.getPeakListeners()})).append(lineSeparator).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{metadata.getMaxListeners()})).append(lineSeparator).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{metadata.getBitrate()})).toString();
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getImage();
        this.radio.trackInfoScrollY = 0;
        // Set before the pending item is cleared and the dialog is shown.
        this.radio.showingTrackInfo = true;
        this.radio.gettingTrackItem = null;
        this.radio.showDialog(2);
    }
}
