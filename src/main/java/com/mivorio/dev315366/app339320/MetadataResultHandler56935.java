/*
 * Receives stream metadata for an item and fills the activity's track info fields. The title gains
 * the current song as a new paragraph, and a multi-line text lists status, listeners, peak,
 * maximum and bitrate. Null or empty metadata leaves only the item title and an empty text. In
 * every case artist, album and year are blanked, the scroll is reset and dialog 2 is shown.
 */
package com.mivorio.dev315366.app339320;

final class MetadataResultHandler56935 implements MetadataListener
{
    final Radio56935 radio;
    final AudioItem item;

    MetadataResultHandler56935(Radio56935 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata)
    {
        // Dialog 3 and the task reference are cleared first, whatever the metadata holds.
        radio.removeDialog(3);
        radio.trackInfoTask = null;

        // The reference comparison treats the instance returned by StreamMetadata.empty() as no
        // data.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String s = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                // Example: item title "Station A" and song "Song B" give "Station A", a blank
                // line, then "Song B", joined with the platform line separator.
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(metadata.getSongTitle()).toString();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            StringBuilder builder = new StringBuilder();
            String status;

            // Any non-zero status counts as online; only 0 is offline.
            if (metadata.getStreamStatus() != 0) {
                status = radio.getString(R.string.metadata_status_online);
            } else {
                status = radio.getString(R.string.metadata_status_offline);
            }

            // Joins five lines with the separator: status, current with unique listeners, peak,
            // maximum and bitrate. Each number is boxed as a format argument.
            String details = builder.append(status).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                                                                                                       Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
                                                                                                   })).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                                                                                                           Integer.valueOf(metadata.getPeakListeners())
                                                                                                       })).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                                                                                                               Integer.valueOf(metadata.getMaxListeners())
                                                                                                           })).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                                                                                                                       Integer.valueOf(metadata.getBitrate())
                                                                                                                   })).toString();
            radio.trackInfoShoutcast = details;
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
}
