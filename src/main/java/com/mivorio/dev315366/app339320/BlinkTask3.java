package com.mivorio.dev315366.app339320;

import android.view.View;

// Toggles the elapsed time view between visible and invisible on each run
final class BlinkTask3 implements Runnable {
  final Radio56897 radio;

  BlinkTask3(Radio56897 paramRadio) {
    this.radio = paramRadio;
  }

  public final void run() {
    if (this.radio.timeCurrent != null) {
      if (this.radio.dirty) {
        this.radio.timeCurrent.setVisibility(View.VISIBLE);
      } else {
        this.radio.timeCurrent.setVisibility(View.INVISIBLE);
      }
      // Flipping the flag after each run makes the next run show the opposite state, so repeated
      // posts produce a blink.
      this.radio.dirty = !this.radio.dirty;
    }
  }
}
