/*
 * Turns stream metadata for an item into dialog text. It removes dialog 3, clears the task, builds
 * the title and the stream status text, blanks artist, album and year, resets the scroll offset
 * and opens dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class Radio56906StreamInfoCallback implements MetadataListener
{

	final Radio56906 radio;
	final AudioItem item;
	
	Radio56906StreamInfoCallback(Radio56906 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadata(StreamMetadata result)
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		// The check compares by reference, so the shared StreamMetadata.empty() object is handled
		// the same way as null.
		if (result != null && result != StreamMetadata.empty())
		{
			String newLine = System.getProperty("line.separator");
			// For example, item title "Jazz FM" with song "Blue" gives "Jazz FM", two line
			// separators, then "Blue".
			if (result.getSongTitle().length() > 0)
			{
				radio.trackTitle = item.getTitle() + newLine + newLine + result.getSongTitle();
			}
			else
			{
				radio.trackTitle = item.getTitle();
			}
			String status = "";
			// Any nonzero status counts as online; zero counts as offline.
			if (result.getStatus() != 0)
			{
				status = radio.getString(R.string.metadata_status_online);
			}
			else
			{
				status = radio.getString(R.string.metadata_status_offline);
			}
			// The status line is followed by lines for current and unique listeners, peak
			// listeners, max listeners and bitrate, each joined with the platform line separator.
			radio.streamStatus = status + newLine + radio.getString(R.string.metadata_current_listeners, Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())) + newLine + radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())) + newLine + radio.getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())) + newLine + radio.getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate()));
		}
		else
		{
			radio.trackTitle = item.getTitle();
			radio.streamStatus = "";
		}
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.trackInfoDialogShown = true;
		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}

}
