/*
 * Shows track info for an item without fetched details. It closes dialog 3, clears the load task
 * and pending item, and sets the title and description with the other fields blank. It then resets
 * the scroll and opens dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class RadioPlayRunnable implements Runnable
{
	final Radio56943 radio;
	final AudioItem item;

	RadioPlayRunnable(Radio56943 r, AudioItem t)
	{
		radio = r;
		item = t;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.loadTask = null;
		radio.pendingTrackItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
