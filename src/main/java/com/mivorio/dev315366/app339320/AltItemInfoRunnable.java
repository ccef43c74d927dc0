package com.mivorio.dev315366.app339320;

/**
 * Shows the info dialog with only the item's title and URL when no details could be fetched.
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

		Radio56920.resetTrackInfo(radio);
		Radio56920.clearTrackInfoView(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUrl();

		Radio56920.prepareTrackInfoDialog(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
