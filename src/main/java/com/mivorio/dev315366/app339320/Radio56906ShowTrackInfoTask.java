package com.mivorio.dev315366.app339320;

/**
 * Shows track info from the item alone, with no lookup fields filled in.
 */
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
