package com.mivorio.dev315366.app339320;

final class Radio2ProgressUpdater implements Runnable {
    final Radio56874 radio;

    Radio2ProgressUpdater(Radio56874 radio) {
        super();
        this.radio = radio;
    }

    /**
     * Shows the current position, then posts itself again every second for as long as B() is true.
     * Once B() turns false, this chain stops.
     */
    public final void run() {
        if(this.radio.audioService != null) {
            if(this.radio.seekBar != null) {
                int position = this.radio.audioService.A();
                // -1 means there is no position. The bar gets -1 and the label shows "0:00".
                if(position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio56874.setCurrentTime(this.radio, Radio56874.formatTime(position));
                }
                else {
                    this.radio.seekBar.setProgress(position);
                    Radio56874.setCurrentTime(this.radio, "0:00");
                }

                if(this.radio.audioService.B()) {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
            else {
                Radio56874.syncState();
                int currentTime = this.radio.audioService.A();
                if(currentTime != -1) {
                    Radio56874.setCurrentTime(this.radio, Radio56874.formatTime(currentTime));
                }
                else {
                    Radio56874.setCurrentTime(this.radio, "0:00");
                }

                if(this.radio.audioService.B()) {
                    this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
        }
    }
}
