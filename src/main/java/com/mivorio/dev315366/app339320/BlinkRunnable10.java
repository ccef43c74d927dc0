package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Toggles the time label's visibility on each run to make it blink.
 */
final class BlinkRunnable10 implements Runnable {

   final Radio56878 radio;


   BlinkRunnable10(Radio56878 radio) {
	  this.radio = radio;
   }


   @Override
   public final void run() {
	  if(this.radio.currentTimeView != null) {
		 if(this.radio.suppressRefresh) {
			// The view is shown when the flag is set and hidden when it is clear.
			this.radio.currentTimeView.setVisibility(View.VISIBLE);
		 } else {
			this.radio.currentTimeView.setVisibility(View.INVISIBLE);
		 }

		 boolean nextState;
		 if(!this.radio.suppressRefresh) {
			nextState = true;
		 } else {
			nextState = false;
		 }

		 // The flag is inverted, so visibility alternates on each call.
		 this.radio.suppressRefresh = nextState;
	  }

   }
}
