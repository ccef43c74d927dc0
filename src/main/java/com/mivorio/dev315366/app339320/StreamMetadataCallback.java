/*
 * Receives stream metadata for an item and fills the screen's info fields, then shows dialog 2
 * after removing dialog 3 and clearing the task. With metadata, the title gains the current song
 * and a status block of listener counts and bitrate is built. Without metadata, only the item
 * title is used.
 */
package com.mivorio.dev315366.app339320;

final class StreamMetadataCallback implements com.mivorio.dev315366.app339320.MetadataListener {
    final Radio56941 radio;
    final AudioItem item;

    StreamMetadataCallback(Radio56941 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // The empty case is found by reference to the shared empty instance; any other object goes
        // to the else branch.
        if ((metadata == null) || (metadata == StreamMetadata.empty())) {
            radio.infoTitle = item.getTitle();
            radio.infoShoutcast = "";
        } else {
            final String nl = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item title Jazz FM and song Blue Train give Jazz FM, two line
                // separators, then Blue Train.
                radio.infoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
            } else {
                radio.infoTitle = item.getTitle();
            }
            // A status of 0 reads offline and any other value reads online; the lines are joined
            // with the platform line separator.
            radio.infoShoutcast =
                    (metadata.getStreamStatus() != 0 ? radio.getString(R.string.metadata_status_online)
                            : radio.getString(R.string.metadata_status_offline))
                            + nl
                            + radio.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())
                            + nl
                            + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                            + nl
                            + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                            + nl
                            + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        // Artist, album and year are always blank for stream info.
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoYear = "";
        radio.pendingDescription = item.getDescription();

        radio.trackInfoScrollY = 0;

        // The state is set before showDialog, so the dialog's setup sees the new fields.
        radio.showingTrackInfo = true;
        radio.pendingTrack = null;

        radio.showDialog(2);
    }
}
