package com.mivorio.dev315366.app339320;

/**
 * Shows the track info dialog with only the item's title and description, with no lookup result.
 */
final class RadioPlayRunnable2 implements Runnable
{
	RadioPlayRunnable2(Radio56883 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public void run()
	{
	    radio.removeDialog(3);
	    radio.hideRefreshing();
	    // Here the playlist is saved before the fields are filled, unlike in the lookup callback.
	    radio.savePlaylist();
	    radio.trackInfoTitle = item.getTitle();
	    radio.trackInfoArtist = "";
	    radio.trackInfoAlbum = "";
	    radio.trackInfoYear = "";
	    radio.trackInfoShoutcast = "";
	    radio.trackInfoDescription = item.getDescription();
	    radio.refreshPlaybackState();
	    radio.showingTrackInfo = true;
	    radio.showDialog(2);
	}
	
	private final Radio56883 radio;
	private final AudioItem item;
}
