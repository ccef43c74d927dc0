/*
 * Same flow as ShowMetadataListenerB but for Radio56877, writing loader, scroll and pending item
 * fields directly rather than through helpers. It removes dialog 3, builds the title and status
 * text from the metadata, blanks artist, album and year, takes the image as description, and opens
 * dialog 2 with showingTrackInfo set.
 */
package com.mivorio.dev315366.app339320;

final class ShowMetadataListenerC
    implements MetadataListener
{

    ShowMetadataListenerC(Radio56877 radio56877, AudioItem audioitem)
    {
        radio = radio56877;
        item = audioitem;
    }

    public final void onMetadataReceived(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        // Only a non-null result that is not the StreamMetadata.empty() instance itself fills the
        // status text; otherwise the title is the item's alone.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            // A non-empty song title is appended after two line separators; an empty one keeps
            // just the item title.
            if(streammetadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // Status text example: status 0 gives the offline string first, followed by listener
            // counts, peak, maximum and bitrate, one per line.
            radio.trackInfoShoutcast = (new StringBuilder())
                .append(streammetadata.getStreamStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
                .append(s)
                .append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
                }))
                .append(s)
                .append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getPeakListeners())
                }))
                .append(s)
                .append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getMaxListeners())
                }))
                .append(s)
                .append(radio.getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(streammetadata.getBitrate())
                })).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getImage();
        // Resetting to 0 makes the dialog open at the top instead of the last stored offset.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackInfoItem = null;
        radio.showDialog(2);
    }

    final Radio56877 radio;
    final AudioItem item;
}
