package com.mivorio.dev315366.app339320;

/**
 * Fills the track-info fields from the lookup result and swaps the progress dialog (id 3) for the
 * info dialog (id 2).
 */
final class TrackInfoResultCallback implements TrackInfoListener5
{
	final Radio56919 radio;
	final AudioItem item;

	TrackInfoResultCallback(Radio56919 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onInfo(TrackInfo trackInfo)
	{
		radio.removeDialog(3);
		Radio56919.clearTrackInfoTask(radio);

		radio.trackInfoTitle = item.getTitle();
		// A null result still shows the dialog, with title and description from the item and empty artist,
		// album and year.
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

		Radio56919.resetTrackInfoScrollY(radio);

		// Marked as showing before the dialog opens; the OK and cancel listeners clear it again.
		radio.showingTrackInfo = true;

		Radio56919.clearTrackInfoItem(radio);
		radio.showDialog(2);
	}
}
