/*
 * Callback for a finished stream-metadata load on a Radio56897. It removes dialog 3, clears
 * pendingTask, and writes the trackInfo fields from the item and the metadata before showing
 * dialog 2. Null or empty metadata yields only the item title and an empty status text. Otherwise
 * the current song is appended to the title and a five-line listener and bitrate summary becomes
 * trackInfoShoutcast. Artist, album and year are blanked, the description is the item's extra
 * info, and the scroll offset goes back to 0.
 */
package com.mivorio.dev315366.app339320;

final class MetadataLoadListenerAlt implements MetadataListener {
    final Radio56897 radio;
    final AudioItem item;

    MetadataLoadListenerAlt(Radio56897 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.pendingTask = null;
        // The empty check is by reference against StreamMetadata.empty(); null takes the same
        // path.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            // The joins use the system line separator property.
            String newline = System.getProperty("line.separator");
            // An empty current song leaves the title alone; otherwise the title, a blank line and
            // the song are joined, so "A" plus "B" gives three lines.
            if (metadata.getCurrentSong().length() > 0) {
                this.radio.trackInfoTitle = new StringBuilder().append(this.item.getTitle()).append(newline).append(newline).append(metadata.getCurrentSong()).toString();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            String onlineStatus;
            // A zero status selects the offline text; every other value selects online.
            if (metadata.getStatus() != 0) {
                onlineStatus = this.radio.getString(R.string.metadata_status_online);
            } else {
                onlineStatus = this.radio.getString(R.string.metadata_status_offline);
            }
            // The order is status, current/unique listeners, peak listeners, max listeners,
            // bitrate, one per line.
            this.radio.trackInfoShoutcast = new StringBuilder().append(onlineStatus).append(newline).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(newline).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(newline).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(newline).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getExtraInfo();
        // A zero offset makes ScrollOffsetRunnable2 scroll to the top for this dialog.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // pendingTrackItem is cleared just before the dialog is shown, after all fields are
        // filled.
        this.radio.pendingTrackItem = null;
        this.radio.showDialog(2);
    }
}
