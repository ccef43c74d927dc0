package com.mivorio.dev315366.app339320;

/**
 * Opens the track info dialog with only the title and description, for when no details are
 * available.
 */
final class TrackInfoRunnableAlt implements Runnable {
    final Radio56892 activity;
    final AudioItem item;

    TrackInfoRunnableAlt(Radio56892 act, AudioItem audioItem) { activity = act; item = audioItem; }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
