/*
 * Fills the activity's track-info fields from stream metadata and then opens dialog 2. It first
 * removes dialog 3 and hides the refresh progress. It then builds the title and a statistics text
 * from the metadata, clears artist, album and year, and saves the playlist before showing the
 * dialog.
 */
package com.mivorio.dev315366.app339320;

final class RadioMetadataCallback3 implements MetadataListener
{
	RadioMetadataCallback3(Radio56884 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataReady(StreamMetadata metadata)
	{
	    radio.removeDialog(3);
	    radio.hideRefreshProgress();
	    // Null or empty metadata leaves only the item title and an empty statistics text.
	    if ((metadata == null) || (metadata == StreamMetadata.empty()))
	    {
	      radio.trackInfoTitle = item.getTitle();
	      radio.trackInfoShoutcast = "";
	    }
	    else
	    {
	      String separator = System.getProperty("line.separator");
	      if (metadata.getSongTitle().length() > 0)
	      {
	        // Example: title Station and song Tune give Station, a blank line, then Tune, because
	        // two separators follow the title.
	        radio.trackInfoTitle = (item.getTitle() + separator + separator + metadata.getSongTitle());
	      }
	      else
	      {
	        radio.trackInfoTitle = item.getTitle();
	      }
	      // Any nonzero status counts as online.
	      String status = metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
	      String currentListeners = radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) });
	      String peakListeners = radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) });
	      String maxListeners = radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) });
	      String bitrate = radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) });

	      StringBuilder sb = new StringBuilder();
	      // Five lines joined by the platform line separator, with no trailing separator.
	      sb.append(status).append(separator).append(currentListeners).append(separator).
	    		  append(peakListeners).append(separator).append(maxListeners).append(separator).
	    		  append(bitrate);
	      radio.trackInfoShoutcast = sb.toString();
	    }
	    radio.trackInfoArtist = "";
	    radio.trackInfoAlbum = "";
	    radio.trackInfoYear = "";
	    radio.trackInfoDescription = item.getDescription();
	    radio.updateNowPlaying();
	    // The flag is set before showDialog(2); the cancel and dismiss listeners clear it again.
	    radio.showingTrackInfo = true;
	    radio.savePlaylist();
	    radio.showDialog(2);
	}

	private final Radio56884 radio;
	private final AudioItem item;
}
