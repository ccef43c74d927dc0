package com.mivorio.dev315366.app339320;

final class RadioProgressUpdater implements Runnable {
    final Radio56873 radio;

    RadioProgressUpdater(Radio56873 radio) {
        super();
        this.radio = radio;
    }

    /**
     * Updates position and elapsed time, then posts itself again after one second for as long as
     * B() is true. Once B() turns false, updates stop until something posts this runnable again.
     */
    public final void run() {
        if(this.radio.audioService != null) {
            if(this.radio.seekBar != null) {
                int position = this.radio.audioService.A();
                // -1 means there is no position. The bar still gets -1 and the time label shows
                // "0:00".
                if(position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio56873.setCurrentTime(this.radio, Radio56873.formatTime(position));
                }
                else {
                    this.radio.seekBar.setProgress(position);
                    Radio56873.setCurrentTime(this.radio, "0:00");
                }

                if(this.radio.audioService.B()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
            else {
                Radio56873.syncState();
                int position = this.radio.audioService.A();
                if(position != -1) {
                    Radio56873.setCurrentTime(this.radio, Radio56873.formatTime(position));
                }
                else {
                    Radio56873.setCurrentTime(this.radio, "0:00");
                }

                if(this.radio.audioService.B()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
        }
    }
}
