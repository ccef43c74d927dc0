/*
 * Fills the activity's track-info fields from a TrackInfo result and opens dialog 2, after
 * removing dialog 3 and hiding the refresh indicator.
 */
package com.mivorio.dev315366.app339320;

final class RadioTrackInfoCallback2 implements TrackInfoListener5
{
	RadioTrackInfoCallback2(Radio56883 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo)
	{
	    radio.removeDialog(3);
	    radio.hideRefreshing();
	    radio.trackInfoTitle = item.getTitle();
	    // A null result blanks artist, album and year, so no values from an earlier item remain.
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
	    radio.refreshPlaybackState();
	    // The flag and the saved playlist are updated before showDialog(2) is called.
	    radio.showingTrackInfo = true;
	    radio.savePlaylist();
	    radio.showDialog(2);
	}
	
	private final Radio56883 radio;
	private final AudioItem item;
}
