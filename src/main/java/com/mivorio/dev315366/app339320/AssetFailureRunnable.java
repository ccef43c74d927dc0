package com.mivorio.dev315366.app339320;

/**
 * Shows the track info dialog with only the item's title when its file could not be opened.
 */
final class AssetFailureRunnable implements Runnable
{
	AssetFailureRunnable(Radio56885 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public void run()
	{
		radio.removeDialog(3);
		radio.hideRefreshSpinner();
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.refreshNowPlaying();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	private final Radio56885 radio;
	private final AudioItem item;
}
