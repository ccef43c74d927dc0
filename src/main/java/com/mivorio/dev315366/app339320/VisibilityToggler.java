/*
 * Switches timeCurrentView between visible and invisible each time it runs, with timeVisible
 * holding the next state. A null view skips both the change and the flip.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class VisibilityToggler implements Runnable {
	final Radio56911 radio;
	VisibilityToggler(Radio56911 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.timeCurrentView != null) {
			if (radio.timeVisible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.timeVisible = !radio.timeVisible? true: false;
		}
	}
}
