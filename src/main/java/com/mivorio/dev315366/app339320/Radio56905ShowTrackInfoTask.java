package com.mivorio.dev315366.app339320;

/**
 * Shows track info without a lookup. Only the item's own title and description are used.
 */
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
		radio.access$4200(radio);
		radio.access$5000(radio);
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackGenre = "";
		radio.streamStatus = "";
		radio.trackDescription = item.getDescription();
		radio.access$4600(radio);
		radio.trackInfoDialogShown = true;
		radio.showDialog(2);
	}

}
