/*
 * Builds the track info fields for a Radio56882 screen from stream metadata. It removes dialog 3,
 * clears infoTask, derives the title and a status block, and empties artist, album and year. It
 * puts the track duration in the description, zeroes the scroll offset, then flags and shows
 * dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallback13 implements MetadataListener
{
	final Radio56882 activity;

	final AudioItem track;

	TrackInfoCallback13(Radio56882 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		activity.removeDialog(3);
		activity.infoTask = null;
		// Missing metadata, meaning null or the exact StreamMetadata.empty() instance, leaves only
		// the track title and an empty status.
		if (metadata == null || metadata == StreamMetadata.empty())
		{
			activity.trackInfoTitle = track.getTitle();
			activity.trackInfoShoutcast = "";
		}
		else
		{
			String separator = System.getProperty("line.separator");
			if (metadata.getCurrentSong().length() > 0)
			{
				// When the stream reports a song, the title becomes the track title, a blank line,
				// then that song.
				activity.trackInfoTitle = track.getTitle() + separator + separator + metadata.getCurrentSong();
			}
			else
			{
				activity.trackInfoTitle = track.getTitle();
			}
			StringBuilder builder = new StringBuilder();
			// A zero status reads as offline and anything else as online. Four further lines
			// follow for listeners, peak, maximum and bitrate, joined by the system line
			// separator.
			if (metadata.getStatus() != 0)
			{
				builder.append(activity.getString(R.string.metadata_status_online));
			}
			else
			{
				builder.append(activity.getString(R.string.metadata_status_offline));
			}
			builder.append(separator);
			builder.append(activity.getString(R.string.metadata_current_listeners,
					new Object[] { metadata.getCurrentListeners(), metadata.getUniqueListeners() }));
			builder.append(separator);
			builder.append(activity.getString(R.string.metadata_peak_listeners,
					new Object[] { metadata.getPeakListeners() }));
			builder.append(separator);
			builder.append(activity.getString(R.string.metadata_max_listeners,
					new Object[] { metadata.getMaxListeners() }));
			builder.append(separator);
			builder.append(activity.getString(R.string.metadata_bitrate,
					new Object[] { metadata.getBitrate() }));
			activity.trackInfoShoutcast = builder.toString();
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = track.getDuration();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrack = null;
		activity.showDialog(2);
	}
}
