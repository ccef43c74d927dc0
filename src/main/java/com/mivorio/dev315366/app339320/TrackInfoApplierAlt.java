package com.mivorio.dev315366.app339320;

/**
 * Shows the track info dialog using only the title and description, with all other fields blanked.
 */
final class TrackInfoApplierAlt implements Runnable
{
	final Radio56881 activity;

	final AudioItem track;

	TrackInfoApplierAlt(Radio56881 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void run()
	{
		// Dismisses dialog 3 first so it never overlaps dialog 2.
		activity.removeDialog(3);
		activity.infoTask = null;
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
