package com.mivorio.dev315366.app339320;

/**
 * Shows the info dialog for a finished lookup, closing the progress dialog (id 3) first and
 * opening the info dialog (id 2).
 */
final class AltItemInfoCallback implements TrackInfoListener5
{
	final Radio56920 radio;
	final AudioItem item;

	AltItemInfoCallback(Radio56920 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onInfo(TrackInfo trackInfo)
	{
		radio.removeDialog(3);
		radio.pendingTask = null;

		radio.trackInfoTitle = item.getTitle();
		// With no result, artist, album and year are blank, but the dialog still opens with the
		// title and description.
		if (trackInfo != null)
		{
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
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

		// Set before showing; the dialog listeners reset it on close.
		radio.showingTrackInfo = true;

		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}
}
