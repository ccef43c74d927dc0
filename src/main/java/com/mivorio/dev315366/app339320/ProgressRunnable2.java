/*
 * Updates Radio56946's progress bar and current time text from the audio service position. It
 * reposts progressUpdater after 1000 ms only while the service is playing, so the updates end once
 * playback stops.
 */
package com.mivorio.dev315366.app339320;

final class ProgressRunnable2 implements Runnable {

    final Radio56946 radio;

    ProgressRunnable2(Radio56946 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(this.radio.audioService != null) {
            if(this.radio.progressBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 is shown as "0:00" rather than formatted, and the bar is still
                // given -1.
                if(position != -1) {
                    this.radio.progressBar.setProgress(position);
                    this.radio.setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    this.radio.progressBar.setProgress(position);
                    this.radio.setCurrentTimeText("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    this.radio.progressBar.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
            else {
                // Without a progress bar only the time text is updated, and the repost goes
                // through currentTimeView instead.
                int position = this.radio.audioService.getPosition();
                if(position != -1) {
                    this.radio.setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    this.radio.setCurrentTimeText("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
        }
    }
}
