/*
 * Shows the audio service's playback position on the Radio56897 screen: on the seek bar when there
 * is one, and always as elapsed-time text. positionUpdater is posted one second later only while
 * the service reports playing, so pausing or stopping ends the loop. With no service it returns
 * without posting.
 */
package com.mivorio.dev315366.app339320;

// Updates the seek bar and the elapsed time, repeating every second while playing
final class PlaybackProgressUpdater implements Runnable {
  final Radio56897 radio;

  PlaybackProgressUpdater(Radio56897 paramRadio) {
    this.radio = paramRadio;
  }

  public final void run() {
    if (this.radio.audioService == null)
      return;
    if (this.radio.seekBar != null) {
      int i = this.radio.audioService.getPosition();
      // For -1 the text falls back to 0:00, while the seek bar is still given -1 as its progress.
      if (i != -1) {
        this.radio.seekBar.setProgress(i);
        this.radio.setElapsedTime(TimeFormatter.format(i));
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
      } else {
        this.radio.seekBar.setProgress(i);
        this.radio.setElapsedTime("0:00");
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
      }
    } else {
    	// Without a seek bar, the playlist state is refreshed on each tick and the next run is
    	// posted on timeCurrent, which must therefore be non-null.
    	Playlist.refreshState();
      int i = this.radio.audioService.getPosition();
      if (i != -1) {
        this.radio.setElapsedTime(TimeFormatter.format(i));
        if (this.radio.audioService.isPlaying())
          this.radio.timeCurrent.postDelayed(this.radio.positionUpdater, 1000L);
      } else {
        this.radio.setElapsedTime("0:00");
        if (this.radio.audioService.isPlaying())
          this.radio.timeCurrent.postDelayed(this.radio.positionUpdater, 1000L);
      }
    }
  }
}
