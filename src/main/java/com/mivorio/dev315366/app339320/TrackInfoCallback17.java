/*
 * Receives looked-up track info, removes dialog 3 and clears the pending task and item. It fills
 * artist, album and year from the info, or with empty strings when the info is null, then opens
 * dialog 2 scrolled to the top.
 */
package com.mivorio.dev315366.app339320;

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
		radio.trackInfoTask = null;

		radio.trackTitle = item.getTitle ();

		if (trackInfo != null)
		{
			radio.trackArtist = trackInfo.getArtist ();
			radio.trackAlbum = trackInfo.getAlbum ();
			radio.trackYear = trackInfo.getYear ();
		}
		else
		{
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}

		radio.trackShoutcast = "";
		radio.trackDescription = item.getStation ();

		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		@SuppressWarnings ("deprecation")
		final int dialogId = 2;
		radio.showDialog (dialogId);
	}
}
