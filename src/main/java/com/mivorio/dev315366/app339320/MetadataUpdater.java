/*
 * Receives stream metadata for an item and fills Radio56920's track-info fields, after removing
 * dialog 3 and clearing the pending task, then shows dialog 2. With metadata, the stream title is
 * appended to the item title. The online or offline status, listener counts, peak, maximum and
 * bitrate lines are joined into trackInfoShoutcast. Otherwise only the item title is used.
 */
package com.mivorio.dev315366.app339320;

final class MetadataUpdater implements MetadataListener
{
	final Radio56920 radio;
	final AudioItem item;

	MetadataUpdater(Radio56920 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadata(final StreamMetadata metadata)
	{
		radio.removeDialog(3);
		radio.pendingTask = null;

		// The identity check against StreamMetadata.empty() makes that shared instance behave like
		// null.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");

			// For example, item title "Jazz FM" with stream title "Song" gives "Jazz FM", two line
			// separators, then "Song".
			if (metadata.getTitle().length() > 0)
			{
				radio.trackInfoTitle = item.getTitle() +
					lineSeparator +
					lineSeparator +
					metadata.getTitle();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}

			radio.trackInfoShoutcast = radio.getString((metadata.getStatus() != 0) ?
				R.string.metadata_status_online : R.string.metadata_status_offline) +
				lineSeparator +
				radio.getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) +
				lineSeparator +
				radio.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners())) +
				lineSeparator +
				radio.getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners())) +
				lineSeparator +
				radio.getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate()));
		}
		else
		{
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
