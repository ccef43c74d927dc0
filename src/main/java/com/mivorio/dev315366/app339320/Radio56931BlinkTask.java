/*
 * Toggles the radio's current-time view on each run, showing it when firstRun is true and hiding
 * it otherwise, then flipping firstRun.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class Radio56931BlinkTask implements Runnable {
	final Radio56931 radio;

	Radio56931BlinkTask(Radio56931 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.timeCurrentView != null) {
			if (this.radio.firstRun)
				this.radio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
			this.radio.firstRun = !this.radio.firstRun;
		}
	}
}
