/*
 * Receives stream metadata for a Radio56948 item, closes the loading dialog, fills the activity's
 * track info fields and shows the track info dialog. Non-empty metadata appends its description to
 * the title and builds a multi-line status block. A null result, or the shared empty instance,
 * leaves only the item title and an empty status block.
 */
package com.mivorio.dev315366.app339320;

final class MetadataLoadedCallbackV3 implements MetadataListener
{
	final Radio56948 radio;
	final AudioItem item;

	MetadataLoadedCallbackV3(Radio56948 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void onMetadata(StreamMetadata streamMetadata)
	{
		// 3 is the loading dialog
		radio.removeDialog(3);
		radio.infoLoadTask = null;

		// The check compares by reference with StreamMetadata.empty(), so only that exact instance
		// counts as empty.
		if (streamMetadata != null && streamMetadata != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (streamMetadata.getDescription().length() > 0)
			{
				radio.trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + streamMetadata.getDescription();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}
			// The status block has one line each for online or offline (from a nonzero
			// getStatus()), current and total listeners, peak, maximum and bitrate, joined with
			// the platform line separator.
			radio.trackInfoShoutcast = (streamMetadata.getStatus() != 0
						? radio.getString(R.string.metadata_status_online)
						: radio.getString(R.string.metadata_status_offline))
					+ lineSeparator
					+ radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamMetadata.getCurrentListeners()),
							Integer.valueOf(streamMetadata.getTotalListeners()))
					+ lineSeparator
					+ radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamMetadata.getPeakListeners()))
					+ lineSeparator
					+ radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamMetadata.getMaxListeners()))
					+ lineSeparator
					+ radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(streamMetadata.getBitrate()));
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
		radio.pendingInfoTrack = null;
		// 2 is the track info dialog
		radio.showDialog(2);
	}
}
