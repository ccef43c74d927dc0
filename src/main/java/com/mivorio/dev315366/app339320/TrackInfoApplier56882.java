package com.mivorio.dev315366.app339320;

/**
 * Shows the track info dialog using only the title and description, with all other fields blanked.
 */
final class TrackInfoApplier56882 implements Runnable
{
	final Radio56882 activity;

	final AudioItem track;

	TrackInfoApplier56882(Radio56882 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void run()
	{
		// Dismisses dialog 3 first so it never overlaps dialog 2.
		activity.removeDialog(3);
		// Both references are dropped before the dialog opens.
		activity.infoTask = null;
		activity.pendingTrack = null;
		activity.trackInfoTitle = track.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		// The description field shows the track's duration.
		activity.trackInfoDescription = track.getDuration();
		activity.trackInfoScrollY = 0;
		// This is set before showDialog, so the flag is already true when dialog 2 is built.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
