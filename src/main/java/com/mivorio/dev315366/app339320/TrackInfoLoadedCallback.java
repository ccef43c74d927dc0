/*
 * Receives fetched track info for a Radio56947 item, closes the loading dialog, and opens the
 * track info dialog with the item's title, description and the fetched artist, album and year.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoLoadedCallback implements TrackInfoListener5
{
	final Radio56947 radio;
	final AudioItem item;

	TrackInfoLoadedCallback(Radio56947 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// 3 is the loading dialog
		radio.removeDialog(3);
		radio.trackInfoLoader = null;

		radio.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year left empty.
		if (trackInfo != null)
		{
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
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
		radio.trackInfoItem = null;
		// 2 is the track info dialog
		radio.showDialog(2);
	}
}
