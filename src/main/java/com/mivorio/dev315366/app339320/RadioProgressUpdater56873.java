/*
 * Moves the Radio56873 screen's seek bar and current time text to the playback service's position,
 * repeating each second while the service reports isTimerActive.
 */
package com.mivorio.dev315366.app339320;

final class RadioProgressUpdater56873 implements Runnable {
    final Radio56873 radio;

    RadioProgressUpdater56873(Radio56873 radio) {
        super();
        this.radio = radio;
    }

    public final void run() {
        if(this.radio.audioService != null) {
            if(this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // -1 means no position: the text becomes "0:00" while the seek bar is given -1.
                if(position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio56873.showCurrentTime(this.radio, Radio56873.formatTime(position));
                }
                else {
                    this.radio.seekBar.setProgress(position);
                    Radio56873.showCurrentTime(this.radio, "0:00");
                }

                // Once isTimerActive turns false, no follow-up is posted and the chain ends until
                // positionUpdater is posted again.
                if(this.radio.audioService.isTimerActive()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
            else {
                // Without a seek bar, only the time text changes, and timeCurrentView carries the
                // next post.
                Radio56873.showsCurrentTime();
                int position = this.radio.audioService.getPosition();
                if(position != -1) {
                    Radio56873.showCurrentTime(this.radio, Radio56873.formatTime(position));
                }
                else {
                    Radio56873.showCurrentTime(this.radio, "0:00");
                }

                if(this.radio.audioService.isTimerActive()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
        }
    }
}
