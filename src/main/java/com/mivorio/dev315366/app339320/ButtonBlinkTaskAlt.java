package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Each run alternates blinkVisible, so repeated posts make the position text blink.
 */
final class ButtonBlinkTaskAlt implements Runnable { // Toggles visibility of the position view to make it blink.
	final Radio56938 radio;

	ButtonBlinkTaskAlt(Radio56938 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// No toggle happens while there is no position view.
		if (radio.currentTimeView != null) {
			radio.currentTimeView.setVisibility(radio.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
