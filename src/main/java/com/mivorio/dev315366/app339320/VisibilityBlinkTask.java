package com.mivorio.dev315366.app339320;

import android.view.View;

// Toggles the elapsed time view between visible and invisible on each run
final class VisibilityBlinkTask implements Runnable {
	final Radio56898 radio;

	VisibilityBlinkTask(Radio56898 paramRadio) {
		this.radio = paramRadio;
	}

	/**
	 * Each run inverts the flag, so repeated posts make the time label blink.
	 */
	public final void run() {
		if (this.radio.timeText != null) {
			if (this.radio.pendingUpdate)
				this.radio.timeText.setVisibility(View.VISIBLE);
			else
				this.radio.timeText.setVisibility(View.INVISIBLE);
			this.radio.pendingUpdate = !this.radio.pendingUpdate;
		}
	}
}
