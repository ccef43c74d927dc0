/*
 * Receives stream metadata for an item, fills the radio's track-info fields from it, and shows
 * dialog 2 after removing dialog 3 and clearing the task reference. Without metadata, the title is
 * the item's title alone and the shoutcast text is empty. With metadata, the stream title is
 * appended and a status summary is built. Artist, album and year are blanked in every case, the
 * description takes the item's art URL, and scroll resets to the top.
 */
package com.mivorio.dev315366.app339320;

final class MetadataResultListener2 implements MetadataListener {
    final Radio56899 radio;
    final AudioItem item;

    MetadataResultListener2(Radio56899 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataResult(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // Both null and the StreamMetadata.empty() instance, compared by identity, count as no
        // metadata.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Jazz FM" with stream title "Song" gives "Jazz FM", two line
            // separators, then "Song"; an empty stream title leaves just "Jazz FM".
            if (metadata.getStreamTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getStreamTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // Builds five lines joined by line separators: online if status is non-zero, otherwise
            // offline; then current and unique listeners, peak listeners, max listeners, and
            // bitrate.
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
        // Zero makes ScrollRunnable5 scroll the info view back to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
}
