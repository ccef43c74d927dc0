package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Each run flips blinkVisible, so the run after the view is shown hides it.
 */
final class ButtonBlinkTask implements Runnable { // Toggles visibility of the position view to make it blink.
	final Radio56937 radio;

	ButtonBlinkTask(Radio56937 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Without a position view nothing toggles and blinkVisible stays unchanged.
		if (radio.timeCurrent != null) {
			radio.timeCurrent.setVisibility(radio.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
