/*
 * Receives stream metadata for one AudioItem and turns it into the track info shown by a
 * Radio56901. It first removes dialog 3 and dismisses progress, then fills the activity's track
 * fields. Finally it refreshes them, sets showingTrackInfo, clears track state and shows dialog 2.
 * Artist, album and year are always blank here, and the description field receives the item's art
 * URL.
 */
package com.mivorio.dev315366.app339320;

final class MetadataCallback6 implements MetadataListener {

    // Fields.............................................

    final Radio56901 radio;

    final AudioItem item;

    // Constructors.......................................

    MetadataCallback6(Radio56901 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    // Overridden Methods.................................

    @Override
    public final void onMetadataLoaded(StreamMetadata streammetadata) {
        radio.removeDialog(3);
        Radio56901.dismissProgress(radio);
        // Null, or an object identical to StreamMetadata.empty(), takes the fallback branch: only
        // the item title is shown, with an empty status text.
        if (streammetadata != null && streammetadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title, the text is the item title, a blank line, then the song, for
            // example "Station", "", "Song". Otherwise it is the item title alone.
            if (streammetadata.getSongTitle().length() > 0)
                radio.trackTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(lineSeparator).append(lineSeparator).append(streammetadata.getSongTitle()).toString();
            else
                radio.trackTitle = item.getTitle();
            StringBuilder stringbuilder = new StringBuilder();
            String status;
            // Any non-zero status reads as online; zero reads as offline.
            if (streammetadata.getStatus() != 0)
                status = radio.getString(R.string.metadata_status_online);
            else
                status = radio.getString(R.string.metadata_status_offline);
            // Builds five lines: status, current and unique listeners, peak listeners, maximum
            // listeners and bitrate. They are joined by the system line separator, with none after
            // the last.
            stringbuilder.append(status).append(lineSeparator).append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners()))).append(lineSeparator).append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streammetadata.getPeakListeners()))).append(lineSeparator).append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(streammetadata.getMaxListeners()))).append(lineSeparator).append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(streammetadata.getBitrate())));
            radio.trackShoutcast = stringbuilder.toString();
        } else {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        }
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getArtUrl();
        Radio56901.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        Radio56901.clearTrackState(radio);
        radio.showDialog(2);
    }
}
