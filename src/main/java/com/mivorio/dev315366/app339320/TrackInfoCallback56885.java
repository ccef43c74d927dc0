/*
 * Runs when a station's stream metadata arrives. It closes dialog 3, hides the refresh spinner and
 * writes every track-info field on the shared Radio56885. Only then does it refresh the
 * now-playing line and show dialog 2, so the dialog opens on this item's values.
 */
package com.mivorio.dev315366.app339320;

/**
 * Builds the track info text from what a live station says about itself, then shows the info
 * dialog.
 */
final class TrackInfoCallback56885 implements MetadataListener
{
	TrackInfoCallback56885(Radio56885 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataReady(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		radio.hideRefreshSpinner();
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoShoutcast = "";
		// Null and the shared empty instance both keep the plain title and blank shoutcast text;
		// the check is by identity.
		if ((metadata != null) && (metadata != StreamMetadata.empty()))
		{
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				// Example: title "Jazz FM" and song "Blue Train" give "Jazz FM", a blank line,
				// then "Blue Train".
				radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			}
			// Any non-zero status counts as online.
			String status = metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
			// Five lines joined by the platform separator, with none after the bitrate line.
			radio.trackInfoShoutcast = status + separator
					+ radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + separator
					+ radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + separator
					+ radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + separator
					+ radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		// Stream metadata holds no artist, album or year.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.refreshNowPlaying();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	private final Radio56885 radio;
	private final AudioItem item;
}
