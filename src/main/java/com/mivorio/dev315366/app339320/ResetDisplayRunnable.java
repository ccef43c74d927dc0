/*
 * Opens dialog 2 showing only the item's title and station, with artist, album, year and status
 * text cleared and the scroll reset to the top. It first removes dialog 3 and drops the pending
 * task and item.
 */
package com.mivorio.dev315366.app339320;

final class ResetDisplayRunnable implements Runnable
{
	final Radio56907 radio;
	final AudioItem item;

	ResetDisplayRunnable (final Radio56907 radio, final AudioItem item) { this.radio = radio; this.item = item; }

	public final void run()
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoItem = null;
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getStation();
		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		@SuppressWarnings("deprecation")
		final int _dlg_trackinfo = 2;
		radio.showDialog(_dlg_trackinfo);
	}
}
