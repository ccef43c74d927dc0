/*
 * Receives fetched track details for an item. It closes dialog 3, clears the load task and pending
 * item, and stores the title, artist, album, year and description on the radio with the statistics
 * text blank. It then resets the scroll, marks track info shown and opens dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class RadioTrackInfoCallback implements TrackInfoListener5
{
	final Radio56943 radio;
	final AudioItem item;

	RadioTrackInfoCallback(Radio56943 r, AudioItem t)
	{
		radio = r;
		item = t;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		radio.removeDialog(3);
		radio.loadTask = null;
		radio.trackInfoTitle = item.getTitle();
		// Null info leaves artist, album and year blank.
		if (info != null)
		{
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}
}
