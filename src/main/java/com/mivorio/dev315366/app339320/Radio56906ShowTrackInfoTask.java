/*
 * Opens dialog 2 using only the item's title and description. Before that it removes dialog 3,
 * clears the task and pending item, blanks artist, album, year and stream status, resets the
 * scroll offset and sets trackInfoDialogShown.
 */
package com.mivorio.dev315366.app339320;

final class Radio56906ShowTrackInfoTask implements Runnable
{

	final Radio56906 radio;
	final AudioItem item;
	
	Radio56906ShowTrackInfoTask(Radio56906 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run()
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.pendingTrackItem = null;
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.streamStatus = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.trackInfoDialogShown = true;
		radio.showDialog(2);
	}

}
