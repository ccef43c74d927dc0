/*
 * Takes fetched details for one item. It removes dialog 3, drops the active task and pending item,
 * and copies the title, description, artist, album and year onto the radio, leaving the statistics
 * text empty. It then zeroes the scroll and shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class RadioTrackInfoCallbackAlt implements TrackInfoListener5
{
	final Radio56944 radio;
	final AudioItem item;

	RadioTrackInfoCallbackAlt(Radio56944 r, AudioItem t)
	{
		radio = r;
		item = t;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		radio.removeDialog(3);
		radio.activeTask = null;
		radio.trackTitle = item.getTitle();
		// When info is null, artist, album and year become empty strings.
		if (info != null)
		{
			radio.trackArtist = info.getArtist();
			radio.trackAlbum = info.getAlbum();
			radio.trackYear = info.getYear();
		}
		else
		{
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}
}
