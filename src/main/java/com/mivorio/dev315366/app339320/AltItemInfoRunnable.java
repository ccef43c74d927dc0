package com.mivorio.dev315366.app339320;

/**
 * Shows the info dialog with only the item's title and description when no details could be fetched.
 */
final class AltItemInfoRunnable implements Runnable
{
	final Radio56920 radio;
	final AudioItem item;

	AltItemInfoRunnable(Radio56920 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public void run()
	{
		// The progress dialog goes first so the two dialogs never overlap.
		radio.removeDialog(3);

		radio.pendingTask = null;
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
