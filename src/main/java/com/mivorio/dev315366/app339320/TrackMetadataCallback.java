/*
 * Turns stream metadata for one item into Radio56890's track-info fields and opens dialog 2, after
 * closing dialog 3 and dropping the pending item. When metadata is present, the stream name is
 * added to the title and a five-line status block is built from localized strings. With null or
 * the shared empty metadata, only the item title is used.
 */
package com.mivorio.dev315366.app339320;

final class TrackMetadataCallback implements MetadataListener
{
	final AudioItem item;
	final Radio56890 radio;

	TrackMetadataCallback(Radio56890 r, AudioItem audioitem)
	{
		radio = r;
		item = audioitem;
	}

	public final void onMetadata(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		// The test against StreamMetadata.empty() is by reference, so only that exact instance
		// counts as empty.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String newline = System.getProperty("line.separator");
			String title;
			// A non-empty stream name follows a blank line. For example, item title Song with name
			// Jazz gives Song, two line separators, then Jazz; an empty name keeps just Song.
			if (metadata.getName().length() > 0)
				title = (new StringBuilder()).append(item.getTitle()).append(newline).append(newline).append(metadata.getName()).toString();
			else
				title = item.getTitle();
			radio.trackInfoTitle = title;
			String status;
			String peakListeners;
			String maxListeners;
			String currentListeners;
			// Any nonzero status reads as online, and zero reads as offline.
			if (metadata.getStatus() != 0)
				status = radio.getString(R.string.metadata_status_online);
			else
				status = radio.getString(R.string.metadata_status_offline);
			currentListeners = radio.getString(R.string.metadata_current_listeners, new Object[]{
				Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
			});
			peakListeners = radio.getString(R.string.metadata_peak_listeners, new Object[]{
				Integer.valueOf(metadata.getPeakListeners())
			});
			maxListeners = radio.getString(R.string.metadata_max_listeners, new Object[]{
				Integer.valueOf(metadata.getMaxListeners())
			});
			String bitrate = radio.getString(R.string.metadata_bitrate, new Object[]{
				Integer.valueOf(metadata.getBitrate())
			});
			// The five lines are status, current and unique listeners, peak, max and bitrate,
			// joined with no trailing separator.
			radio.trackInfoShoutcast = (new StringBuilder()).append(status).append(newline).append(currentListeners).append(newline).append(peakListeners).append(newline).append(maxListeners).append(newline).append(bitrate).toString();
		} else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are blank on every metadata path.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getArtUrl();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// The loader is cleared last, just before the dialog opens.
		radio.trackInfoLoader = null;
		radio.showDialog(2);
	}
}
