/*
 * Receives loaded track info for one item, closes dialog 3, fills Radio56890's track-info fields
 * and opens dialog 2. A null TrackInfo still opens the dialog, with artist, album and year set to
 * empty strings.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallback14 implements TrackInfoListener5
{
	final Radio56890 radio;
	final AudioItem item;

	TrackInfoCallback14(Radio56890 r, AudioItem audioitem)
	{
		radio = r;
		item = audioitem;
	}

	public final void onTrackInfo(TrackInfo trackinfo)
	{
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		radio.trackInfoTitle = item.getTitle();
		if (trackinfo != null)
		{
			radio.trackInfoArtist = trackinfo.getArtist();
			radio.trackInfoAlbum = trackinfo.getAlbum();
			radio.trackInfoYear = trackinfo.getYear();
		} else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// The stream-status text is always blank on this path.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getArtUrl();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// The loader reference is cleared only after every field is filled, just before dialog 2
		// opens.
		radio.trackInfoLoader = null;
		radio.showDialog(2);
	}
}
