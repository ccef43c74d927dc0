package com.mivorio.dev315366.app339320;

/**
 * Fills the track-info fields from what a live station says about itself and swaps the progress
 * dialog (id 3) for the info dialog (id 2). Null or the StreamMetadata.empty() value shows the
 * title alone.
 */
final class TrackInfoFetchCallback implements MetadataListener
{
	final Radio56919 radio;
	final AudioItem item;

	TrackInfoFetchCallback(Radio56919 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadata(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		// The task is cleared right after dialog 3 goes, before any field changes.
		Radio56919.clearTrackInfoTask(radio);
		// The empty value is compared by reference, so only that shared instance counts as empty.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String newline = System.getProperty("line.separator");
			// The song title goes under the station title after a blank line, when there is one.
			if (metadata.getSongTitle().length() > 0)
			{
				// For example, station "A" and song "B" give "A", a blank line, then "B".
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}
			// A non-zero status counts as online.
			String status = metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline);
			// There are five lines: status, current and unique listeners, peak, max, then bitrate.
			radio.trackInfoShoutcast = status + newline
					+ radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
							metadata.getUniqueListeners()) + newline
					+ radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline
					+ radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline
					+ radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year do not apply to streams.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		// The description, not the URL, fills the description field.
		radio.trackInfoDescription = item.getDescription();
		Radio56919.resetTrackInfoScrollY(radio);
		radio.showingTrackInfo = true;
		// The item is cleared only after every field is set.
		Radio56919.clearTrackInfoItem(radio);
		radio.showDialog(2);
	}
}
