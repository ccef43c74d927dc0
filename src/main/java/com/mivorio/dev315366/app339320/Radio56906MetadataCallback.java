package com.mivorio.dev315366.app339320;

/**
 * Fills artist, album and year from the lookup, or clears them when the result is null, and then
 * opens dialog 2.
 */
final class Radio56906MetadataCallback implements TrackInfoListener5
{

	final Radio56906 radio;
	final AudioItem item;
	
	Radio56906MetadataCallback(Radio56906 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo result)
	{
		// Dialog 3 is closed first so it never sits over dialog 2.
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackTitle = item.getTitle();
		if (result != null)
		{
			radio.trackArtist = result.getArtist();
			radio.trackAlbum = result.getAlbum();
			radio.trackYear = result.getYear();
		}
		else
		{
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}
		radio.streamStatus = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.trackInfoDialogShown = true;
		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}
}
