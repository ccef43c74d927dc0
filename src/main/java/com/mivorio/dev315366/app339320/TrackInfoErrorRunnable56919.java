package com.mivorio.dev315366.app339320;

/**
 * Shows the info dialog with only the item's title and description when the lookup failed.
 */
final class TrackInfoErrorRunnable56919 implements Runnable
{
	final Radio56919 radio;
	final AudioItem item;

	TrackInfoErrorRunnable56919(Radio56919 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public void run()
	{
		// The progress dialog is removed first so it never stays on screen under the info dialog.
		radio.removeDialog(3);
		// The task and item are cleared before the fields are filled.
		Radio56919.clearTrackInfoTask(radio);
		Radio56919.clearTrackInfoItem(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		// The description, not the URL, fills the description field.
		radio.trackInfoDescription = item.getDescription();

		Radio56919.resetTrackInfoScrollY(radio);
		// This is set before showDialog, so dialog 2 is built with the flag already true.
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
