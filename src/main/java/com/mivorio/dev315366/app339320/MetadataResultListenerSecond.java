/*
 * Handles a stream-metadata result for the second radio screen. It removes dialog 3 and calls
 * Radio56900.dismissProgress, then builds the track-info fields and shows dialog 2. No metadata
 * leaves the plain item title and an empty shoutcast text. Otherwise the stream title is appended
 * after a blank line and a status summary is composed. Artist, album and year are emptied, the
 * description takes the art URL, and Radio56900.refreshTrackInfo and clearTrackState run before
 * the dialog opens.
 */
package com.mivorio.dev315366.app339320;

final class MetadataResultListenerSecond implements MetadataListener {
    final Radio56900 radio;
    final AudioItem item;

    MetadataResultListenerSecond(Radio56900 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataResult(StreamMetadata metadata) {
        radio.removeDialog(3);
        Radio56900.dismissProgress(radio);
        // A null result and the StreamMetadata.empty() instance, compared by reference, are
        // treated the same.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // Example: "Jazz FM" plus stream title "Song" gives "Jazz FM", two line separators,
            // then "Song"; an empty stream title keeps only "Jazz FM".
            if (metadata.getStreamTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getStreamTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // Five lines joined by line separators: online when status is non-zero, otherwise
            // offline; current and unique listeners; peak; max; and bitrate.
            radio.trackInfoShoutcast = (new StringBuilder()).append(radio.getString(metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            })).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getArtUrl();
        Radio56900.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        Radio56900.clearTrackState(radio);
        radio.showDialog(2);
    }
}
