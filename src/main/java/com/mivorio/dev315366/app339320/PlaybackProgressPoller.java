/*
 * Shows the audio service's playback position on the Radio56898 screen: on the seek bar when there
 * is one, and always as elapsed-time text. The screen's refreshRunnable is posted one second later
 * only while the service is playing, so a paused or stopped player ends the cycle. With no service
 * it returns without posting anything.
 */
package com.mivorio.dev315366.app339320;

// Updates the seek bar and the elapsed time, repeating every second while playing
final class PlaybackProgressPoller implements Runnable {
  final Radio56898 radio;

  PlaybackProgressPoller(Radio56898 paramRadio) {
    this.radio = paramRadio;
  }

  public final void run() {
    if (this.radio.audioService == null)
      return;
    if (this.radio.seekBar != null) {
      int i = this.radio.audioService.getPosition();
      // A position of -1 is shown as 0:00 text, but the seek bar still receives -1 as its
      // progress.
      if (i != -1) {
        this.radio.seekBar.setProgress(i);
        this.radio.setTimeText(TimeFormatter.format(i));
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.refreshRunnable, 1000L);
      } else {
        this.radio.seekBar.setProgress(i);
        this.radio.setTimeText("0:00");
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.refreshRunnable, 1000L);
      }
    } else {
      // Without a seek bar, the playlist state is refreshed on every tick and the delay is posted
      // on timeText, which must then exist.
      Playlist.refreshState();
      int i = this.radio.audioService.getPosition();
      if (i != -1) {
        this.radio.setTimeText(TimeFormatter.format(i));
        if (this.radio.audioService.isPlaying())
          this.radio.timeText.postDelayed(this.radio.refreshRunnable, 1000L);
      } else {
        this.radio.setTimeText("0:00");
        if (this.radio.audioService.isPlaying())
          this.radio.timeText.postDelayed(this.radio.refreshRunnable, 1000L);
      }
    }
  }
}
