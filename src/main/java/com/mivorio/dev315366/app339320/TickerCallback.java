package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Each run flips the elapsed-time view between visible and invisible, so it blinks.
 */
final class TickerCallback implements Runnable {
	final Radio56917 radio;

	TickerCallback(Radio56917 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		// With no view, the flag is left as it is.
		if (radio.timeCurrentView != null) {
			// infoEnabled is read before it is flipped, so true shows the view on this run.
			radio.timeCurrentView.setVisibility(radio.infoEnabled ? View.VISIBLE : View.INVISIBLE);
			radio.infoEnabled = !radio.infoEnabled;
		}
	}
}
