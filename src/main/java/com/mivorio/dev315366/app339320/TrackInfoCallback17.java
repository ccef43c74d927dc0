package com.mivorio.dev315366.app339320;

/**
 * Fills the track-info fields from looked-up tag data and swaps the progress dialog (id 3) for the
 * track-info dialog (id 2).
 */
final class TrackInfoCallback17 implements TrackInfoListener5
{
	final Radio56907 radio;
	final AudioItem item;

	TrackInfoCallback17 (final Radio56907 radio, final AudioItem item)
	{ this.radio = radio; this.item = item; }

	@Override
	public final void onTrackInfo (final TrackInfo trackInfo)
	{
		radio.removeDialog (3);
		Radio56907.clearPendingTask (radio);

		radio.trackInfoTitle = item.getTitle ();

		// A null result leaves artist, album and year blank, while title and station still come
		// from the item.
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

		radio.trackInfoShoutcast = "";
		radio.trackInfoStation = item.getStation ();

		Radio56907.refreshTrackInfoView (radio);
		radio.showingTrackInfo = true;
		Radio56907.resetTrackInfoState (radio);
		@SuppressWarnings ("deprecation")
		final int dialogId = 2;
		radio.showDialog (dialogId);
	}
}
