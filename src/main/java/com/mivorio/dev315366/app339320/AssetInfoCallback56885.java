package com.mivorio.dev315366.app339320;

/**
 * Fills the track info fields from the tags read from a file, then shows the info dialog.
 */
final class AssetInfoCallback56885 implements TrackInfoListener5
{
	AssetInfoCallback56885(Radio56885 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo)
	{
		radio.removeDialog(3);
		radio.hideRefreshSpinner();
		radio.trackInfoTitle = item.getTitle();
		// A null result blanks the fields, so values from an earlier track are not shown.
		radio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
		radio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
		radio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.refreshNowPlaying();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	private final Radio56885 radio;
	private final AudioItem item;
}
