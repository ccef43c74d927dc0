/*
 * Shows track info built from the item alone. It closes dialog 3, drops the pending item and
 * loader, fills the title and art URL, blanks the other fields, resets the scroll to 0 and opens
 * dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class ShowTrackInfoRunnable4 implements Runnable
{
	final AudioItem item;
	final Radio56890 radio;

	ShowTrackInfoRunnable4(Radio56890 r, AudioItem audioitem)
	{
		radio = r;
		item = audioitem;
	}

	public final void run()
	{
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		// Here the loader is dropped before the fields are set, unlike the callbacks.
		radio.trackInfoLoader = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getArtUrl();
		radio.trackInfoScrollY = 0;
		// showingTrackInfo is set before showDialog(2), so the screen sees the dialog as shown.
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
