/*
 * Receives a TrackInfo lookup result for a Radio56891 item, removes dialog 3, fills the track info
 * fields and opens dialog 2. Every field is set before showDialog(2), and trackInfoShoutcast is
 * always blanked, so values from an earlier item are overwritten.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallback15 implements TrackInfoListener5 {
    final Radio56891 activity;
    final AudioItem item;

    TrackInfoCallback15(Radio56891 act, AudioItem audioItem) { activity = act; item = audioItem; }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Radio56891.clearTrackInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog with the title and description, and blank artist,
        // album and year.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Reset so each opened dialog starts scrolled to the top.
        Radio56891.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        Radio56891.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }
}
