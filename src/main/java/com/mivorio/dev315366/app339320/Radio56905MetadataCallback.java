package com.mivorio.dev315366.app339320;

/**
 * Fills the track info fields from the metadata lookup and opens dialog 2. A null result clears
 * artist, album and genre.
 */
final class Radio56905MetadataCallback implements TrackInfoListener5
{

	final Radio56905 radio;
	final AudioItem item;
	
	Radio56905MetadataCallback(Radio56905 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo result)
	{
		// Dialog 3 is closed before dialog 2 is shown, so the two never appear together.
		radio.removeDialog(3);
		radio.access$4200(radio);
		radio.trackTitle = item.getTitle();
		if (result != null)
		{
			radio.trackArtist = result.getArtist();
			radio.trackAlbum = result.getAlbum();
			radio.trackGenre = result.getGenre();
		}
		else
		{
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackGenre = "";
		}
		radio.streamStatus = "";
		radio.trackDescription = item.getDescription();
		radio.access$4600(radio);
		// Set before showDialog so the dialog is treated as open from the start.
		radio.trackInfoDialogShown = true;
		radio.access$5000(radio);
		radio.showDialog(2);
	}
	
}
