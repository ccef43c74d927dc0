package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Flips the elapsed-time view between visible and invisible on each run (pendingRefresh holds the
 * next state), so the timer makes it blink.
 */
final class ProgressCallback56924 implements Runnable {
	private final Radio56924 radio;

	ProgressCallback56924(Radio56924 radio) {
		this.radio = radio;
	}

	public void run() {
		// Without the time view the flag stays unchanged, so blinking resumes in the same phase.
		if (radio.timeCurrentView != null) {
			radio.timeCurrentView.setVisibility(radio.pendingRefresh ? View.VISIBLE : View.INVISIBLE);
			radio.pendingRefresh = !radio.pendingRefresh;
		}
	}
}
