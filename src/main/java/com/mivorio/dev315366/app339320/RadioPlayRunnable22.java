package com.mivorio.dev315366.app339320;

/**
 * Shows the track info dialog with only the item's title and description, with no lookup result.
 */
final class RadioPlayRunnable22 implements Runnable
{
	RadioPlayRunnable22(Radio56884 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public void run()
	{
	    radio.removeDialog(3);
	    radio.hideRefreshProgress();
	    // Here the playlist is saved before the fields are filled, unlike in the lookup callback.
	    radio.savePlaylist();
	    radio.trackInfoTitle = item.getTitle();
	    radio.trackInfoArtist = "";
	    radio.trackInfoAlbum = "";
	    radio.trackInfoYear = "";
	    radio.trackInfoShoutcast = "";
	    radio.trackInfoDescription = item.getDescription();
	    radio.updateNowPlaying();
	    radio.showingTrackInfo = true;
	    radio.showDialog(2);
	}
	
	private final Radio56884 radio;
	private final AudioItem item;
}
