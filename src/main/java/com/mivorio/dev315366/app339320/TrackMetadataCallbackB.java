/*
 * Fills Radio56891's track-info fields from stream metadata for one item, then opens dialog 2. It
 * first closes dialog 3 and clears the pending item through a static helper. Present metadata adds
 * the stream name to the title and builds status and listener lines. Null metadata, or the exact
 * StreamMetadata.empty() instance, leaves the bare title and a blank status block.
 */
package com.mivorio.dev315366.app339320;

final class TrackMetadataCallbackB implements MetadataListener
{
	final AudioItem item;
	final Radio56891 radio;

	TrackMetadataCallbackB(Radio56891 r, AudioItem audioitem)
	{
		radio = r;
		item = audioitem;
	}

	public final void onMetadata(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		Radio56891.clearTrackInfoItem(radio);
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String newline = System.getProperty("line.separator");
			String title;
			// A non-empty name is appended after a blank line, for example Song then Jazz on its
			// own line; otherwise the title is the item title alone.
			if (metadata.getName().length() > 0)
				title = (new StringBuilder()).append(item.getTitle()).append(newline).append(newline).append(metadata.getName()).toString();
			else
				title = item.getTitle();
			radio.trackInfoTitle = title;
			String status;
			String peakListeners;
			String maxListeners;
			String currentListeners;
			// A status of 0 means offline, and any other value means online.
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
			// Status, listener counts, peak, max and bitrate become one block, one per line, with
			// the platform line separator between them.
			radio.trackInfoShoutcast = (new StringBuilder()).append(status).append(newline).append(currentListeners).append(newline).append(peakListeners).append(newline).append(maxListeners).append(newline).append(bitrate).toString();
		} else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// This path never supplies artist, album or year.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getArtUrl();
		// Scroll position and the task reference are reset through Radio56891's static helpers,
		// and the task is cleared only after the fields are filled.
		Radio56891.resetTrackInfoScrollY(radio);
		radio.showingTrackInfo = true;
		Radio56891.clearTrackInfoTask(radio);
		radio.showDialog(2);
	}
}
