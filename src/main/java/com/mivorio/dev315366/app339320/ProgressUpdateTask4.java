/*
 * Refreshes the elapsed time for Radio56891 once a second while audio plays. It reads the service
 * position, writes it to the seek bar if there is one and to the time display, then reposts
 * positionUpdater on whichever view it used. Rescheduling stops as soon as isPlaying() is false,
 * and nothing happens without an audio service.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateTask4 implements Runnable {
    final Radio56891 activity;

    ProgressUpdateTask4(Radio56891 act) { activity = act; }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the time reads 0:00 instead of
                // a formatted -1.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    String timeStr = Radio56891.formatTime(pos);
                    Radio56891.showTime(activity, timeStr);
                } else {
                    activity.seekBar.setProgress(pos);
                    Radio56891.showTime(activity, "0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar, playlist state is refreshed on each tick before the position
                // is read.
                Playlist.refreshState();
                int pos2 = activity.audioService.getPosition();
                if (pos2 != -1) {
                    String timeStr2 = Radio56891.formatTime(pos2);
                    Radio56891.showTime(activity, timeStr2);
                } else {
                    Radio56891.showTime(activity, "0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.timeView.postDelayed(activity.positionUpdater, 1000L);
                }
            }
        }
    }
}
