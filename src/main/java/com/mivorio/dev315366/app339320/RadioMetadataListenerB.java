/*
 * Turns loaded stream metadata for one AudioItem into the track-info fields of a Radio56889 and
 * shows dialog 2. It removes dialog 3 and sets trackInfoItem to null before filling anything.
 * Title and shoutcast text come from the metadata; artist, album and year are blanked and the
 * item's link becomes the description. Last, it resets trackInfoScrollY, sets showingTrackInfo and
 * clears trackInfoTask before showing the dialog.
 */
package com.mivorio.dev315366.app339320;

final class RadioMetadataListenerB
    implements MetadataListener
{

    RadioMetadataListenerB(Radio56889 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // Both null and the StreamMetadata.empty() instance, compared by reference, fall back to
        // the item title with no shoutcast text.
        if(streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // With a song title, the result is the item title, two line separators, then the song.
            // With an empty song title, only the item title is used.
            if(streammetadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(separator).append(separator).append(streammetadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            StringBuilder stringbuilder = new StringBuilder();
            String status;
            // Status 0 selects the offline string; any other value selects online.
            if(streammetadata.getStatus() != 0)
                status = radio.getString(R.string.metadata_status_online);
            else
                status = radio.getString(R.string.metadata_status_offline);
            // Builds five lines in order: status, current/unique listeners, peak listeners, max
            // listeners and bitrate. Each count is boxed as an Integer format argument for its
            // resource string.
            radio.trackInfoShoutcast = stringbuilder.append(status).append(separator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(separator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(separator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(separator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getLink();
        // The stored scroll offset is set back to 0 for the new content.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final Radio56889 radio;
    final AudioItem item;
}
