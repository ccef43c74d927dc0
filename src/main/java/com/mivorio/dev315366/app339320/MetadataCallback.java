/*
 * Takes the result of a metadata lookup for one item, fills the Radio56874 screen's track info
 * fields and shows dialog 2 after removing dialog 3.
 */
package com.mivorio.dev315366.app339320;

/**
 * Builds the info dialog text from stream metadata. Null or the StreamMetadata.empty() value shows
 * just the item title.
 */
final class MetadataCallback implements MetadataListener {
    final Radio56874 radio;
    final AudioItem item;

    MetadataCallback(Radio56874 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    public final void onMetadata(StreamMetadata metadata) {
        // Dialog 3 is removed and trackInfoLoader cleared before any field is filled.
        this.radio.removeDialog(3);
        this.radio.trackInfoLoader = null;
        // The empty marker is compared by reference, so only the exact StreamMetadata.empty()
        // object counts as having no data.
        if(metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // A song title goes two line breaks below the item title, for example "Title A", a
            // blank line, then "Song B". With no song title, only the item title is kept.
            if(metadata.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }

            // A non-zero status counts as online. The lines below give listeners, peak, maximum and
            // bitrate from the matching getters.
            String status = metadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
            this.radio.trackInfoShoutcast = status + newline + this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + newline + this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + newline + this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + newline + this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())});
        }
        else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }

        // Artist, album and year are always blanked here. The description comes from the item, and
        // the scroll offset starts at 0.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // The pending item is cleared, and the dialog is shown only after every field is set.
        this.radio.pendingTrackInfoItem = null;
        this.radio.showDialog(2);
    }
}
