/*
 * Shows Radio56945's playback position in the seek bar and elapsed time and, while the service
 * plays, posts positionUpdateRunnable a second later; nothing happens until the service is bound.
 */
package com.mivorio.dev315366.app339320;

final class ProgressRunnable56945 implements Runnable {

    final Radio56945 radio;

    ProgressRunnable56945(Radio56945 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(this.radio.audioService != null) {
            if(this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                if(position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedTime(TimeFormatter.format(position));
                }
                else {
                    // -1, meaning no position, still goes to the seek bar, while the text shows
                    // 0:00.
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedTime("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdateRunnable, 1000);
                }
            }
            else {
                int position = this.radio.audioService.getPosition();
                if(position != -1) {
                    this.radio.setElapsedTime(TimeFormatter.format(position));
                }
                else {
                    this.radio.setElapsedTime("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    // Without a seek bar the repeat is posted on timeCurrentView instead; once the
                    // player stops playing no repeat is posted.
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdateRunnable, 1000);
                }
            }
        }
    }
}
