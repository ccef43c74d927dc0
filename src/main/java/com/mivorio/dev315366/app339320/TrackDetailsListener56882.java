/*
 * Receives a track info lookup result for Radio56882. The title comes from the track, and artist,
 * album and year come from the info, before dialog 2 is shown.
 */
package com.mivorio.dev315366.app339320;

final class TrackDetailsListener56882 implements TrackInfoListener5
{
	final Radio56882 activity;

	final AudioItem track;

	TrackDetailsListener56882(Radio56882 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		activity.removeDialog(3);
		activity.infoTask = null;
		activity.trackInfoTitle = track.getTitle();
		// A null result still opens the dialog, with those three fields empty.
		if (info == null)
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		else
		{
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		// Emptied so no stream status from an earlier lookup remains.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDuration();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// The pending item is cleared after the fields are filled and right before dialog 2 opens.
		activity.pendingTrack = null;
		activity.showDialog(2);
	}
}
