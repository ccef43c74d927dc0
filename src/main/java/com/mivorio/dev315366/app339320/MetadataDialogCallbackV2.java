/*
 * Receives stream metadata for a track-info request and fills the radio screen's trackInfo fields
 * from it and from the item. It removes dialog 3 and clears the pending task before opening dialog
 * 2.
 */
package com.mivorio.dev315366.app339320;

final class MetadataDialogCallbackV2 implements MetadataListener
{
	final Radio56908 radio;
	final AudioItem item;

	MetadataDialogCallbackV2 (final Radio56908 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived (final StreamMetadata metadata)
	{
		radio.removeDialog (3);
		radio.trackInfoTask = null;

		// A null or none() result falls back to the item's title and an empty status text.
		if (metadata != null && metadata != StreamMetadata.none ())
		{
			final String nl = System.getProperty ("line.separator");

			// With a song title, the title becomes the item title, a blank line, then the song.
			// For example, "Title A" and song "Song B" give "Title A", an empty line, "Song B".
			if (metadata.getSongTitle ().length () > 0)
			{
				radio.trackInfoTitle = item.getTitle () + nl + nl + metadata.getSongTitle ();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle ();
			}

			// Builds five lines joined by the platform line separator: online or offline, current
			// with unique listeners, peak, maximum, then bitrate.
			radio.trackInfoShoutcast = (metadata.getOnline () != 0 ? radio.getString (R.string.metadata_status_online) : radio
					.getString (R.string.metadata_status_offline))
					+ nl
					+ radio.getString (R.string.metadata_current_listeners, metadata.getCurrentListeners (), metadata
							.getUniqueListeners ())
					+ nl
					+ radio.getString (R.string.metadata_peak_listeners, metadata.getPeakListeners ())
					+ nl
					+ radio.getString (R.string.metadata_max_listeners, metadata.getMaxListeners ())
					+ nl
					+ radio.getString (R.string.metadata_bitrate, metadata.getBitrate ());
		}
		else
		{
			radio.trackInfoTitle = item.getTitle ();
			radio.trackInfoShoutcast = "";
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getStation ();

		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;
		@SuppressWarnings ("deprecation")
		final int dialogId = 2;
		radio.showDialog (dialogId);
	}
}
