package com.mivorio.dev315366.app339320;

/**
 * Fills the track info fields from the metadata lookup and opens dialog 2. A null result clears
 * artist, album and year.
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
		radio.infoLoadTask = null;
		radio.trackInfoTitle = item.getTitle();
		if (result != null)
		{
			radio.trackInfoArtist = result.getArtist();
			radio.trackInfoAlbum = result.getAlbum();
			radio.trackInfoYear = result.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		// Set before showDialog so the dialog is treated as open from the start.
		radio.showingTrackInfo = true;
		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}
	
}
