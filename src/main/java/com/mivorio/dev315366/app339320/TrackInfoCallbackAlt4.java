/*
 * Receives a TrackInfo lookup result for a Radio56892 item, removes dialog 3, fills the track info
 * fields and opens dialog 2. Every field is set before showDialog(2), and trackInfoShoutcast is
 * always blanked, so values from an earlier item are overwritten.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoCallbackAlt4 implements TrackInfoListener5 {
    final Radio56892 activity;
    final AudioItem item;

    TrackInfoCallbackAlt4(Radio56892 act, AudioItem audioItem) { activity = act; item = audioItem; }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null lookup still opens the dialog, with title and description only.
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
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
