/*
 * Turns loaded stream metadata for one AudioItem into the track-info fields of a Radio56888, then
 * shows dialog 2. It first removes dialog 3 and hides the refresh progress. It fills title and
 * shoutcast text from the metadata, clears artist, album and year, and uses the item's link as the
 * description. The playback UI is refreshed, showingTrackInfo is set and the playlist is saved
 * before showDialog(2).
 */
package com.mivorio.dev315366.app339320;

final class RadioMetadataListener2 implements MetadataListener
{

    RadioMetadataListener2(Radio56888 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        // Null and the shared StreamMetadata.empty() instance both count as no metadata. The empty
        // case is matched by reference, not by content.
        if(streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // A non-empty song title is appended after a blank line. For example, item title "Jazz
            // FM" with song "Blue" gives "Jazz FM", a line break, another line break, then "Blue".
            if(streammetadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(separator).append(separator).append(streammetadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            StringBuilder stringbuilder = new StringBuilder();
            String status;
            // Any non-zero status reads as online; only 0 reads as offline.
            if(streammetadata.getStatus() != 0)
                status = radio.getString(R.string.metadata_status_online);
            else
                status = radio.getString(R.string.metadata_status_offline);
            // Five lines joined with the platform line separator: status, then current and unique
            // listeners, peak, max and bitrate, each put into its string resource by getString
            // with format arguments.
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
        radio.refreshPlaybackUi();
        radio.showingTrackInfo = true;
        radio.savePlaylist();
        radio.showDialog(2);
    }

    final Radio56888 radio;
    final AudioItem item;
}
