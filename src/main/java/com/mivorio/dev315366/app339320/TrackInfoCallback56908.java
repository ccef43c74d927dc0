package com.mivorio.dev315366.app339320;

/**
 * Fills the track-info fields from the tags read from the item and swaps the progress dialog
 * (id 3) for the track-info dialog (id 2).
 */
final class TrackInfoCallback56908 implements TrackInfoListener5
{
	final Radio56908 radio;
	final AudioItem item;

	TrackInfoCallback56908 (final Radio56908 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo (final TrackInfo trackInfo)
	{
		radio.removeDialog (3);
		// Clearing the task marks the lookup as done before the fields are filled.
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle ();
		// A null result leaves artist, album and year blank.
		if (trackInfo != null)
		{
			radio.trackInfoArtist = trackInfo.getArtist ();
			radio.trackInfoAlbum = trackInfo.getAlbum ();
			radio.trackInfoYear = trackInfo.getYear ();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// File tags carry no stream data, so the Shoutcast text is blank.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription ();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// The pending item is dropped just before dialog 2 opens.
		radio.pendingTrackInfoItem = null;
		radio.showDialog (2);
	}
}
