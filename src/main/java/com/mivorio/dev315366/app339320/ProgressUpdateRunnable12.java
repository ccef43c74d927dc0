/*
 * Updates the elapsed-time display of a Radio56901 from the audio service position and reschedules
 * itself each second while the service plays. With a seek bar it also moves the bar. Without one
 * it calls syncUi first and posts through the time view instead. Nothing happens while
 * audioService is null.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnable12 implements Runnable {

    // Fields.............................................

    final Radio56901 radio;

    // Constructors.......................................

    ProgressUpdateRunnable12(Radio56901 radio) {
        this.radio = radio;
    }

    // Overridden Methods.................................

    @Override
    public final void run() {
        if (radio.audioService != null)
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio56901.showTime(radio, Radio56901.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio56901.showTime(radio, "0:00");
                }
                // Rescheduling happens only while the service is playing, so the updates stop on
                // their own; the next run is whatever radio.progressUpdater holds.
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else {
                Radio56901.syncUi();
                int position = radio.audioService.getPosition();
                if (position != -1)
                    Radio56901.showTime(radio, Radio56901.formatTime(position));
                else
                    Radio56901.showTime(radio, "0:00");
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
    }
}
