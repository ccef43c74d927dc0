package com.mivorio.dev315366.app339320;

/**
 * Receives stream metadata for an item on Radio56943, dismisses dialog 3, fills the trackInfo
 * fields and shows dialog 2. Null or empty metadata leaves only the item title and an empty
 * station text. Otherwise, the song title is added below the item title, and a status block lists
 * online state, listeners and bitrate. Artist, album and year are emptied in both cases.
 */
final class MetadataCallbackTwo implements MetadataListener
{
    final Radio56943    radio;
    final AudioItem     item;

    MetadataCallbackTwo(Radio56943 r, AudioItem audioitem)
    {
        radio = r;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata)
    {
        radio.removeDialog(3);
        radio.loadTask = null;
        // This is an identity check against the shared empty instance, so an equal but separate
        // metadata object takes the else branch.
        if (metadata == null || metadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String newline = System.getProperty("line.separator");
            // Example: title "Station" with song "Tune" becomes "Station", an empty line, then
            // "Tune". With no song title, the item title stands alone.
            if (metadata.getSongTitle().length() > 0)
            {
                radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(newline).append(newline).append(metadata.getSongTitle()).toString();
            } else
            {
                radio.trackInfoTitle = item.getTitle();
            }
            // The status text is the online string for any non-zero status, else offline. It is
            // followed on separate lines by current/unique listeners, peak, maximum and bitrate
            // from format resources.
            radio.trackInfoShoutcast = (new StringBuilder(String.valueOf(metadata.getStreamStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)))).append(newline).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            })).append(newline).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            })).append(newline).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            })).append(newline).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            })).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // This resets the saved scroll offset so the info dialog starts at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        // Showing dialog 2 comes after all the trackInfo fields are set, so the dialog reads the
        // new values.
        radio.showDialog(2);
    }
}
