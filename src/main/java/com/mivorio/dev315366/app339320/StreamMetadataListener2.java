/*
 * Receives stream metadata for an item of Radio56946 and fills the radio's track fields from it,
 * then removes dialog 3 and shows dialog 2. The metadata adds the song title and a status block,
 * while artist, album and year are always cleared.
 */
package com.mivorio.dev315366.app339320;

final class StreamMetadataListener2 implements MetadataListener {

    final Radio56946 radio;
    final AudioItem item;

    StreamMetadataListener2(Radio56946 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.loadTask = null;
        // Null and StreamMetadata.none() are treated alike: the title is the item's alone and the
        // status text is empty.
        if((metadata == null) || (metadata == StreamMetadata.none())) {
            this.radio.trackTitle = this.item.getTitle();
            this.radio.trackShoutcast = "";
        }
        else {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title follows a blank line. For example, item "Jazz" and song
            // "Blue" give "Jazz", then an empty line, then "Blue".
            if(metadata.getSongTitle().length() > 0) {
                this.radio.trackTitle = this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                this.radio.trackTitle = this.item.getTitle();
            }

            // Five lines joined by the line separator: offline when status is 0 and online
            // otherwise, then current and unique listeners, peak, maximum and bitrate.
            this.radio.trackShoutcast = ((metadata.getStatus() == 0 ? this.radio.getString(R.string.metadata_status_offline) : this.radio.getString(R.string.metadata_status_online)) + lineSeparator + this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + lineSeparator + this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + lineSeparator + this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + lineSeparator + this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())}));
        }

        this.radio.trackArtist = "";
        this.radio.trackAlbum = "";
        this.radio.trackYear = "";
        this.radio.trackDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoItem = null;
        this.radio.showDialog(2);
    }
}
