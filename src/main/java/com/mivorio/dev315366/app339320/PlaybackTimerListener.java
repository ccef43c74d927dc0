package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Each tick flips the time view's visibility, so the elapsed time blinks while playback is paused.
 */
final class PlaybackTimerListener implements ProgressTimer.Listener {
   final Radio56886 radio;

   PlaybackTimerListener(Radio56886 radio) {
      this.radio = radio;
   }

   @Override
   public final void onTimerExpired(ProgressTimer timer) {
      if (radio.timeView != null) {
         // Visibility follows the flag before the flip, so ticks alternate between shown and
         // hidden. Without a view, the flag stays unchanged.
         radio.timeView.setVisibility(radio.playbackActive ? View.VISIBLE : View.INVISIBLE);
         radio.playbackActive = !radio.playbackActive;
      }
   }
}
