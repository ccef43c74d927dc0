package com.mivorio.dev315366.app339320;

/**
 * Shows the track-info dialog with only the item's title and description, when its tags could not
 * be read.
 */
final class TrackInfoErrorRunnable56908 implements Runnable
{
	final Radio56908 radio;
	final AudioItem item;

	TrackInfoErrorRunnable56908 (final Radio56908 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run ()
	{
		// The progress dialog is removed first, so it never stays under the info dialog.
		radio.removeDialog (3);
		radio.trackInfoTask = null;
		// The task and item are cleared before the fields, just as when tags are read.
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle ();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription ();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog (2);
	}
}
