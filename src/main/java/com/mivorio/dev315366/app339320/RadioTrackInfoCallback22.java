/*
 * Fills the activity's track-info fields from a TrackInfo result and opens dialog 2, after
 * removing dialog 3 and hiding the refresh progress.
 */
package com.mivorio.dev315366.app339320;

final class RadioTrackInfoCallback22 implements TrackInfoListener5
{
	RadioTrackInfoCallback22(Radio56884 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo)
	{
	    radio.removeDialog(3);
	    radio.hideRefreshProgress();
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
	    radio.updateNowPlaying();
	    // The flag and the saved playlist are set before showDialog(2) runs.
	    radio.showingTrackInfo = true;
	    radio.savePlaylist();
	    radio.showDialog(2);
	}
	
	private final Radio56884 radio;
	private final AudioItem item;
}
