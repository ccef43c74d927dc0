/*
 * Opens track info using only the item's own data. It removes dialog 3, drops the active task and
 * pending item, and fills the title and description, blanking the rest. It then resets the scroll
 * to 0 and shows dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class RadioPlayRunnableAlt implements Runnable
{
	final Radio56944 radio;
	final AudioItem item;

	RadioPlayRunnableAlt(Radio56944 r, AudioItem t)
	{
		radio = r;
		item = t;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.activeTask = null;
		radio.pendingTrackItem = null;
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
