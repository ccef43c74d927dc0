/*
 * Receives stream statistics for one item. It closes dialog 3, clears the active task, and fills
 * the radio's track fields from the statistics or from the item alone. It then blanks artist,
 * album and year, resets the scroll, marks track info shown and opens dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class RadioMetadataCallback implements MetadataListener
{
	final Radio56944 radio;
	final AudioItem item;

	RadioMetadataCallback(Radio56944 r, AudioItem t)
	{
		radio = r;
		item = t;
	}

	@Override
	public final void onStreamStats(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		radio.activeTask = null;
		// Null, or the shared empty instance compared by reference, falls back to the item title
		// and an empty statistics text.
		if ((metadata != null) && (metadata != StreamMetadata.empty()))
		{
			String NEWLINE = System.getProperty("line.separator");
			// A non-empty song title goes two line breaks below the item title.
			if (metadata.getSongTitle().length() > 0)
			{
				radio.trackTitle = item.getTitle() + NEWLINE + NEWLINE + metadata.getSongTitle();
			}
			else
			{
				radio.trackTitle = item.getTitle();
			}
			// Any nonzero stream status reads online. Then one line each follows for current and
			// unique listeners, peak, maximum and bitrate.
			radio.trackShoutcast =
				((metadata.getStreamStatus() != 0) ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + NEWLINE + 
				radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + NEWLINE + 
				radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + NEWLINE + 
				radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + NEWLINE + 
				radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else
		{
			radio.trackTitle = item.getTitle();
			radio.trackShoutcast = "";
		}
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}
}
