package com.mivorio.dev315366.app339320;

/**
 * Shows the track info dialog using only the track's own title and description, with all other fields
 * blanked.
 */
final class TrackInfoApplier implements Runnable
{
	final Radio56880 activity;

	final AudioItem track;

	TrackInfoApplier(Radio56880 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void run()
	{
		// Dismisses dialog 3 before dialog 2 is shown so both are never up together.
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.pendingTrack = null;
		activity.trackInfoTitle = track.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDuration();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
