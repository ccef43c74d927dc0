/*
 * Runnable for Radio56891 that removes dialog 3, clears the pending item and task through the
 * activity's helpers, then opens dialog 2 for its item.
 */
package com.mivorio.dev315366.app339320;

/**
 * Opens the track info dialog with only the item's title and description, leaving every other
 * field blank.
 */
final class TrackInfoRunnable2 implements Runnable {
    final Radio56891 activity;
    final AudioItem item;

    TrackInfoRunnable2(Radio56891 act, AudioItem audioItem) { activity = act; item = audioItem; }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Radio56891.clearTrackInfoItem(activity);
        Radio56891.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Reset so the dialog opens scrolled to the top, not where a previous item left it.
        Radio56891.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
