/*
 * Shows track info for an item without fetched details. It closes the loading dialog, clears the
 * loader and pending item, fills the title and description from the item, blanks the artist,
 * album, year and status fields, resets the scroll to the top, and opens the dialog.
 */
package com.mivorio.dev315366.app339320;

final class TrackDetailsRunnable implements Runnable
{
	final Radio56947 radio;
	final AudioItem item;

	TrackDetailsRunnable(Radio56947 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void run()
	{
		// 3 is the loading dialog
		radio.removeDialog(3);
		radio.trackInfoLoader = null;
		radio.trackInfoItem = null;

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// 2 is the track info dialog
		radio.showDialog(2);
	}
}
