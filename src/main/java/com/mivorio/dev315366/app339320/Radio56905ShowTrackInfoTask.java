/*
 * Opens dialog 2 using only the item's title and description. Before that it removes dialog 3,
 * clears the load task and pending item, blanks artist, album, year and shoutcast text, resets the
 * scroll offset and sets showingTrackInfo.
 */
package com.mivorio.dev315366.app339320;

final class Radio56905ShowTrackInfoTask implements Runnable
{

	final Radio56905 radio;
	final AudioItem item;
	
	Radio56905ShowTrackInfoTask(Radio56905 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run()
	{
		radio.removeDialog(3);
		radio.infoLoadTask = null;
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
