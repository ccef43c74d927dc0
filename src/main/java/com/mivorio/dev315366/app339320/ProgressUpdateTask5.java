/*
 * Refreshes the elapsed time for Radio56892 once a second while audio plays. It reads the service
 * position, writes it to the seek bar if there is one and to currentTimeView through
 * setElapsedTime, then reposts progressUpdater on the view it used. Rescheduling stops once
 * isPlaying() is false, and nothing happens without an audio service.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateTask5 implements Runnable {
    final Radio56892 activity;

    ProgressUpdateTask5(Radio56892 act) { activity = act; }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the time reads 0:00 instead of
                // a formatted -1.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    String timeStr = TimeFormatter.format(pos);
                    activity.setElapsedTime(timeStr);
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setElapsedTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar, playlist state is refreshed on each tick before the position
                // is read.
                Playlist.refreshState();
                int pos2 = activity.audioService.getPosition();
                if (pos2 != -1) {
                    String timeStr2 = TimeFormatter.format(pos2);
                    activity.setElapsedTime(timeStr2);
                } else {
                    activity.setElapsedTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.currentTimeView.postDelayed(activity.progressUpdater, 1000L);
                }
            }
        }
    }
}
